package com.evroren.lib.model.chat;

import com.google.gson.annotations.SerializedName;

/**
 * The server's copy of a message just sent; on "fail" the error text instead.
 */
public class SendMessageResponse {

    @SerializedName("status")
    private String status = "";

    @SerializedName("error")
    private String error;

    @SerializedName("payload")
    private Message payload;

    public String getStatus() {
        return status;
    }

    public String getError() {
        return error;
    }

    public Message getPayload() {
        return payload;
    }
}
