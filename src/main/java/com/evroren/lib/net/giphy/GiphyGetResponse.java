package com.evroren.lib.net.giphy;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of GIFs under data; with no data the list is empty.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GiphyGetResponse {

    @JsonProperty("data")
    private List<GiphyModel> data = new ArrayList<>();

    public List<GiphyModel> getData() {
        return data;
    }
}
