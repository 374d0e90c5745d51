/*
 * A Jackson holder whose payload reuses ChatMessage; with no error field, a failure's text is
 * dropped, and payload stays null when its key is absent.
 */
package com.evroren.lib.model.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The server's copy of a message just sent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatSingleResponse {

    @JsonProperty("status")
    private String status = "";

    @JsonProperty("payload")
    private ChatMessage payload;

    public String getStatus() {
        return status;
    }

    public ChatMessage getPayload() {
        return payload;
    }
}
