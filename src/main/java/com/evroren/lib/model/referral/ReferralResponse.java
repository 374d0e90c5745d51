/*
 * Gson reads all three fields; status starts as an empty string, so comparing it with "ok" cannot
 * throw when the key is absent.
 */
package com.evroren.lib.model.referral;

import com.google.gson.annotations.SerializedName;

/**
 * The user's referral link, as payload.
 */
public class ReferralResponse {

    @SerializedName("status")
    private String status = "";

    @SerializedName("error")
    private String error;

    @SerializedName("payload")
    private String payload;

    public String getStatus() {
        return status;
    }

    public String getError() {
        return error;
    }

    public String getPayload() {
        return payload;
    }
}
