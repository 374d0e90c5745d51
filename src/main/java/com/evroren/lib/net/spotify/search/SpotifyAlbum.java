/*
 * Read-only Jackson view of an album in search results, keeping its name and image list and
 * skipping unknown properties.
 */
package com.evroren.lib.net.spotify.search;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SpotifyAlbum {
    private String name;
    private List<SpotifyImages> images;

    public String getName() {
        return name;
    }

    public List<SpotifyImages> getImages() {
        return images;
    }
}
