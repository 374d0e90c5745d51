package com.evroren.lib.model.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The server's verdict on a purchase: "ok" once it has validated and registered it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PurchaseRegistrationStatusResponse {

    @JsonProperty("status")
    private String status = "";

    public String getStatus() {
        return status;
    }
}
