/*
 * Wraps a PaidNotification payload under the "payload" key. Its status string starts as "" and has
 * only a getter.
 */
package com.evroren.lib.model.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PaidNotificationsResponse {

    public PaidNotificationsResponse ( ) {

        this.status = "";
    }

    public String getStatus ( ) {

        return this.status;
    }

    public PaidNotification getPayload ( ) {

        return this.payload;
    }

    public void setPayload ( PaidNotification payload ) {

        this.payload = payload;
    }

    @JsonProperty ( "payload" )
    private PaidNotification payload;

    private String status;
}
