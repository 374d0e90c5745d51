/*
 * Wraps Facebook SDK login state. It reports whether a current access token exists and whether
 * that token grants user_photos, and keeps one CallbackManager for routing login results. The
 * singleton is built when the nested Loader class is first initialized, which happens on the first
 * getInstance call.
 */
package com.evroren.lib.services.facebook;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;

public class FacebookService {
    private CallbackManager callbackFBManager;

    private FacebookService() {
        callbackFBManager = CallbackManager.Factory.create();
    }

    public static FacebookService getInstance() {
        return FacebookService.Loader.INSTANCE;
    }

    /**
     * @return True if there is a logged user in facebook.com
     */
    public boolean hasSession() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    public AccessToken getAccessToken() {
        return AccessToken.getCurrentAccessToken();
    }

    public boolean hasFBPhotoPermission() {
        // The current token is read again on every call, so the answer follows the SDK's present
        // state. A missing token or permission set counts as no permission.
        if (AccessToken.getCurrentAccessToken() == null || AccessToken.getCurrentAccessToken().getPermissions() == null) {
            return false;
        }

        for (String permission : AccessToken.getCurrentAccessToken().getPermissions()) {
            // Requires an exact match on the name user_photos and skips null entries.
            if (permission != null && permission.equals("user_photos")) {
                return true;
            }
        }

        return false;
    }

    public CallbackManager getCallbackFBManager() {
        // Creates a manager only when the field is null; otherwise the one made in the constructor
        // is returned, so callers share it.
        if (callbackFBManager == null) {
            callbackFBManager = CallbackManager.Factory.create();
        }
        return callbackFBManager;
    }

    /**
     * Holder idiom: the JVM initializes this class once, on first access to INSTANCE, which
     * creates the service lazily without explicit locking.
     */
    private static class Loader {
        static volatile FacebookService INSTANCE = new FacebookService();
    }
}
