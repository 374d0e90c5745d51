/*
 * One track from the search results (id, name, preview link, album and artists), mapped by Jackson
 * with unknown properties ignored.
 */
package com.evroren.lib.net.spotify.search;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SpotifyItems {
    private String id;
    private String name;
    private String preview_url;
    private List<SpotifyArtists> artists;
    private SpotifyAlbum album;

    public String getId() {
        return id;
    }

    public String getPreview_url() {
        return preview_url;
    }

    public String getName() {
        return name;
    }

    public SpotifyAlbum getAlbum() {
        return album;
    }

    /**
     * Builds one display string from the artists list using each element's toString; two artists
     * give "A, B".
     */
    public String getArtists() {
        return TextUtils.join(", ", artists);
    }
}
