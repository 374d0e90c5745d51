package com.evroren.lib.model.chat;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a match's messages, newest first; on "fail" the error text instead.
 */
public class MessagesResponse {

    @SerializedName("status")
    private String status = "";

    @SerializedName("error")
    private String error;

    @SerializedName("payload")
    private List<Message> payload;

    public String getStatus() {
        return status;
    }

    public String getError() {
        return error;
    }

    public List<Message> getPayload() {
        return payload;
    }
}
