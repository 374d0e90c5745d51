package com.evroren.lib.net.place;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * The places found, under results; with none the list is empty.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NearbyPlacesResponse {

    @JsonProperty("results")
    private List<NearbyPlace> results = new ArrayList<>();

    public List<NearbyPlace> getResults() {
        return results;
    }
}
