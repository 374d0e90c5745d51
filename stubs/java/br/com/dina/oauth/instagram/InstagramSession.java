/*
 * Plain stand-in for br.com.dina.oauth.instagram.InstagramSession (an Instagram OAuth helper, not
 * served by any registry). Instagram sign-in is not rebuilt: this keeps the signed-in access token
 * in SharedPreferences ("instagram_session", key "access_token") for the app to read and clear
 * (InstragramPhotosActv, BaseActivity).
 */
package br.com.dina.oauth.instagram;

import android.content.Context;
import android.content.SharedPreferences;

public class InstagramSession {

    private static final String PREFS = "instagram_session";
    private static final String KEY_ACCESS_TOKEN = "access_token";

    private final SharedPreferences preferences;

    public InstagramSession(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The stored token, or null when not signed in. */
    public String getAccessToken() {
        return preferences.getString(KEY_ACCESS_TOKEN, null);
    }

    /** Signs out: the stored token is removed. */
    public void resetAccessToken() {
        preferences.edit().remove(KEY_ACCESS_TOKEN).apply();
    }
}
