/*
 * Holds an Account Kit user id and auth-token pair and can export them as a string map keyed by
 * the field names. Unknown JSON properties are ignored when this type is read.
 */
package com.evroren.lib.model.facebook;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.HashMap;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FBAccountKit  {
    private String account_kit_user_id;
    private String account_kit_auth_token;

    public FBAccountKit(String account_kit_user_id, String account_kit_auth_token) {
        this.account_kit_user_id = account_kit_user_id;
        this.account_kit_auth_token = account_kit_auth_token;
    }

    public String getAccount_kit_user_id() {
        return account_kit_user_id;
    }

    public void setAccount_kit_user_id(String account_kit_user_id) {
        this.account_kit_user_id = account_kit_user_id;
    }

    public String getAccount_kit_auth_token() {
        return account_kit_auth_token;
    }

    public void setAccount_kit_auth_token(String account_kit_auth_token) {
        this.account_kit_auth_token = account_kit_auth_token;
    }

    /**
     * Builds a new map on every call, so changing the map leaves this object untouched. A null
     * field becomes a null value under its key, which HashMap accepts.
     */
    public HashMap<String, String> toMap() {
        HashMap<String, String> toReturn = new HashMap<>();
        toReturn.put("account_kit_user_id", getAccount_kit_user_id());
        toReturn.put("account_kit_auth_token", getAccount_kit_auth_token());
        return toReturn;
    }
}
