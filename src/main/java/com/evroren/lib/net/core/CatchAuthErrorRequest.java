package com.evroren.lib.net.core;

import android.app.Activity;
import android.content.DialogInterface;

import com.evroren.lib.BaseActivity;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

/**
 * A request to the Velrotor server. When the server refuses the stored token (401 or 403), the
 * user is told through the activity that started the request, and OK signs out to the welcome
 * screen; the failure still reaches the request's listener.
 */
public abstract class CatchAuthErrorRequest<T> extends SpringAndroidSpiceRequest<T> {

    protected Activity mActivity;

    public CatchAuthErrorRequest(Class<T> clazz, Activity activity) {
        super(clazz);
        this.mActivity = activity;
    }

    public abstract T _loadDataFromNetwork() throws Exception;

    @Override
    public T loadDataFromNetwork() throws Exception {
        try {
            return _loadDataFromNetwork();
        } catch (HttpClientErrorException e) {
            if (isAuthError(e)) {
                // A refused token stays refused: no retry, and the sign-out runs once.
                setRetryPolicy(null);
                onAuthError();
            }
            throw e;
        }
    }

    protected boolean isAuthError(HttpClientErrorException e) {
        return isRefusedToken(e);
    }

    /** Whether a request failed because the server refused the stored token, so the sign-out is under way. */
    public static boolean isRefusedToken(Throwable failure) {
        return failure instanceof HttpClientErrorException
                && (((HttpClientErrorException) failure).getStatusCode() == HttpStatus.UNAUTHORIZED
                || ((HttpClientErrorException) failure).getStatusCode() == HttpStatus.FORBIDDEN);
    }

    protected void onAuthError() {
        final Activity activity = mActivity;
        if (activity instanceof BaseActivity && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!activity.isFinishing()) {
                        ((BaseActivity) activity).error(null, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((BaseActivity) activity).logout(true);
                            }
                        });
                    }
                }
            });
        }
    }
}
