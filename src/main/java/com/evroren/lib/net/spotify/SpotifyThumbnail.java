/*
 * One thumbnail address, bound by Jackson through getUrl and setUrl; keys other than url are
 * ignored.
 */
package com.evroren.lib.net.spotify;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SpotifyThumbnail {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
