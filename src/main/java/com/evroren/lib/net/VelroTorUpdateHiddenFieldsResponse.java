package com.evroren.lib.net;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The answer to a change of the profile fields the user hides.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VelroTorUpdateHiddenFieldsResponse {

    @JsonProperty("status")
    private String status = "";

    public String getStatus() {
        return status;
    }
}
