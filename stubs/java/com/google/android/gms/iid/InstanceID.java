/*
 * Plain stand-in for com.google.android.gms.iid.InstanceID (play-services-iid, not served by any
 * registry). The token service is not rebuilt: a token is made on this device, a random UUID kept
 * in SharedPreferences for each sender and scope, so it stays the same for the install
 * (LoginFacebookCenter, LoginPhoneCenter).
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public class InstanceID {

    private static final String PREFS = "com.google.android.gms.iid.stand_in";
    private static InstanceID instance;

    private final SharedPreferences preferences;

    private InstanceID(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized InstanceID getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new InstanceID(app != null ? app : context);
        }
        return instance;
    }

    /** The token of this install for the sender and scope, made on first use. */
    public synchronized String getToken(String authorizedEntity, String scope, Bundle options) {
        String key = "token|" + authorizedEntity + "|" + scope;
        String token = preferences.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString(key, token).commit();
        }
        return token;
    }
}
