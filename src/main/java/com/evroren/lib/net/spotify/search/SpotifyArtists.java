package com.evroren.lib.net.spotify.search;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One artist of a track; its string form is the name, so a track's artists join into "A, B".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SpotifyArtists {
    private String name;

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
