/*
 * A Jackson holder with only status and error; status is empty rather than null when absent, and
 * any payload the server adds is skipped.
 */
package com.evroren.lib.model.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The answer to a paid shalom message.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UseShalomSimpleResponse {

    @JsonProperty("status")
    private String status = "";

    @JsonProperty("error")
    private String error;

    public String getStatus() {
        return status;
    }

    public String getError() {
        return error;
    }
}
