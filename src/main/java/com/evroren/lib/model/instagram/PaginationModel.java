package com.evroren.lib.model.instagram;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * next_url is the full address of the next page, absent on the last one.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaginationModel {
    @JsonProperty("next_url")
    private String next_url;

    public String getNext_url() {
        return next_url;
    }
}
