package com.evroren.lib.model.match;

import com.google.gson.annotations.SerializedName;

/**
 * The status of a matches page read through Volley; on "fail" the error text.
 */
public class MatchResponse {

    @SerializedName("status")
    private String status = "";

    @SerializedName("error")
    private String error;

    public String getStatus() {
        return status;
    }

    public String getError() {
        return error;
    }
}
