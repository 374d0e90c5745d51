/*
 * A Jackson holder for one profile: status defaults to an empty string, and payload is null
 * whenever its key is missing.
 */
package com.evroren.lib.model.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Another user's profile.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserResponse {

    @JsonProperty("status")
    private String status = "";

    @JsonProperty("payload")
    private FeedUser payload;

    public String getStatus() {
        return status;
    }

    public FeedUser getPayload() {
        return payload;
    }
}
