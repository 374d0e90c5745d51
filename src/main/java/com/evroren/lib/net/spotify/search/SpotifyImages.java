/*
 * Single image entry from the search JSON; only its url is kept.
 */
package com.evroren.lib.net.spotify.search;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SpotifyImages {
    private String url;

    public String getUrl() {
        return url;
    }
}
