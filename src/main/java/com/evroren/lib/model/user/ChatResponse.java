/*
 * A Jackson holder in which status defaults to an empty string when absent and payload stays null,
 * so check payload before iterating. There is no error field, so any error text is skipped.
 */
package com.evroren.lib.model.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * One page of a match's messages, newest first.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatResponse {

    @JsonProperty("status")
    private String status = "";

    @JsonProperty("payload")
    private List<ChatMessage> payload;

    public String getStatus() {
        return status;
    }

    public List<ChatMessage> getPayload() {
        return payload;
    }
}
