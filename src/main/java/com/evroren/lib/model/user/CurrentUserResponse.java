/*
 * Wraps the server reply for the current user: a CurrentUser payload, an is_new flag, an error
 * string and a status. Status starts as "" and is bound by its getter and setter name. Error has
 * no setter and is filled through its annotated field.
 */
package com.evroren.lib.model.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CurrentUserResponse {

    public CurrentUserResponse() {
        this.status = "";
    }

    public boolean isIs_new() {
        return is_new;
    }

    @JsonProperty("payload")
    private CurrentUser payload;

    @JsonProperty("is_new")
    private boolean is_new;


    @JsonProperty("error")
    private String error;

    private String status;

    public void setIs_new(boolean is_new) {
        this.is_new = is_new;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public CurrentUser getPayload() {
        return payload;
    }

    public void setPayload(CurrentUser payload) {
        this.payload = payload;
    }

    public String getError() {
        return error;
    }

}
