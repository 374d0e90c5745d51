package com.evroren.lib.model;

import com.android.volley.Request;
import com.android.volley.VolleyError;

/**
 * A Volley error for an answer whose status is not "ok". It carries the error text the server
 * sent, which may be null.
 */
public class ErrorResponse extends VolleyError {

    private final Request<?> request;
    private final String errorMessage;

    public ErrorResponse(Request<?> request, String errorMessage) {
        super(errorMessage);
        this.request = request;
        this.errorMessage = errorMessage;
    }

    public Request<?> getRequest() {
        return request;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
