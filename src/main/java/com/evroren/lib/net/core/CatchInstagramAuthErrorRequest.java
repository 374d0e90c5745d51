package com.evroren.lib.net.core;

import android.app.Activity;

import br.com.dina.oauth.instagram.InstagramSession;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

/**
 * A request to Instagram. When Instagram refuses the access token (401 or 403, or its 400 with an
 * OAuthAccessTokenException), the stored Instagram session is cleared, so the next import asks the
 * user to sign in to Instagram again. The Velrotor session is left alone.
 */
public abstract class CatchInstagramAuthErrorRequest<T> extends CatchAuthErrorRequest<T> {

    public CatchInstagramAuthErrorRequest(Class<T> clazz, Activity activity) {
        super(clazz, activity);
    }

    @Override
    protected boolean isAuthError(HttpClientErrorException e) {
        return super.isAuthError(e) || (e.getStatusCode() == HttpStatus.BAD_REQUEST
                && e.getResponseBodyAsString().contains("OAuthAccessTokenException"));
    }

    @Override
    protected void onAuthError() {
        if (mActivity != null) {
            new InstagramSession(mActivity).resetAccessToken();
        }
    }
}
