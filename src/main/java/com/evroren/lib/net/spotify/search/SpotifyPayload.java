/*
 * The payload object of a song search answer; it holds the tracks page and ignores other keys.
 */
package com.evroren.lib.net.spotify.search;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SpotifyPayload {
    private SpotifyTracks tracks;

    public SpotifyTracks getTracks() {
        return tracks;
    }
}
