package com.evroren.lib.net.server;

import com.android.volley.Request;
import com.evroren.lib.net.server.volley.AppVolleyManager;
import com.velrotor.ui.VelrotorApplication;

/**
 * Starts and stops the app's Volley requests on the one queue AppVolleyManager holds.
 */
public class AppRequestManager {

    private static AppRequestManager instance;

    public static synchronized AppRequestManager getInstance() {
        if (instance == null) {
            instance = new AppRequestManager();
        }
        return instance;
    }

    public void startTask(Request<?> request) {
        if (request != null) {
            AppVolleyManager.getInstance(VelrotorApplication.getGeneralContext()).getRequestQueue().add(request);
        }
    }

    /**
     * A null request, or one that was never started, is ignored. A cancelled request delivers
     * nothing to its listeners.
     */
    public void stopTask(Request<?> request) {
        if (request != null) {
            request.cancel();
        }
    }
}
