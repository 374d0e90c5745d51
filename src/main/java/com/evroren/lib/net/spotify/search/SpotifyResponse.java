package com.evroren.lib.net.spotify.search;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A song search answer: Spotify's search result, handed on by the server under payload.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SpotifyResponse {
    private SpotifyPayload payload;

    public SpotifyPayload getPayload() {
        return payload;
    }
}
