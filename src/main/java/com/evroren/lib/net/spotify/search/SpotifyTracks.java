/*
 * The tracks object inside a search payload.
 */
package com.evroren.lib.net.spotify.search;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * One page of tracks found.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SpotifyTracks {
    /**
     * Stays null when the JSON has no items key, because no empty list is set here.
     */
    private List<SpotifyItems> items;

    public List<SpotifyItems> getItems() {
        return items;
    }
}
