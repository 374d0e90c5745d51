package com.evroren.lib.net.spotify;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The songs the server features, under payload. With no payload the list is empty.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SpotifyFeaturedResponse {

    @JsonProperty("payload")
    private List<SpotifySong> spotifySongs = new ArrayList<>();

    public List<SpotifySong> getSpotifySongs() {
        return spotifySongs;
    }
}
