/*
 * A Jackson holder listing MatchUser entries; status is empty rather than null when missing,
 * payload is null, and any error text is skipped because no field takes it.
 */
package com.evroren.lib.model.user;

import com.evroren.lib.model.match.MatchUser;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * One page of the user's matches.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CrushResponse {

    @JsonProperty("status")
    private String status = "";

    @JsonProperty("payload")
    private List<MatchUser> payload;

    public String getStatus() {
        return status;
    }

    public List<MatchUser> getPayload() {
        return payload;
    }
}
