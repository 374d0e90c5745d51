package com.evroren.lib.model.user;

import com.evroren.lib.model.chat.MessageMetadata;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A chat message as the V2 requests read and send it; the same JSON as model.chat.Message.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChatMessage {

    @JsonProperty("match_id")
    private String match_id;

    @JsonProperty("text")
    private String text;

    @JsonProperty("type")
    private int type;

    @JsonProperty("metadata")
    private MessageMetadata metadata;

    public String getMatch_id() {
        return match_id;
    }

    public String getText() {
        return text;
    }

    public int getType() {
        return type;
    }

    public MessageMetadata getMetadata() {
        return metadata;
    }
}
