package com.evroren.lib.model.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The server's plain answer: a status ("ok" on success, "fail" otherwise) and, on failure, its
 * error text.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BasicStatusResponse {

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
