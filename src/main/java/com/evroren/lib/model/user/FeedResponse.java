package com.evroren.lib.model.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * One page of users: the feed, the crushes, oy veys or loves.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FeedResponse {

    @JsonProperty("status")
    private String status = "";

    @JsonProperty("payload")
    private List<FeedUser> payload;

    public String getStatus() {
        return status;
    }

    public List<FeedUser> getPayload() {
        return payload;
    }
}
