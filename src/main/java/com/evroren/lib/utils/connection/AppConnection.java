package com.evroren.lib.utils.connection;

import android.content.Context;
import android.widget.Toast;

import com.evroren.lib.net.core.NetworkUtils;
import com.velrotor.ui.R;
import com.velrotor.ui.VelrotorApplication;

/**
 * Connection check for code that holds no context; it uses the application's.
 */
public class AppConnection {

    /**
     * @param showMessage when true and there is no connection, a short message says so.
     */
    public static boolean hasConnection(boolean showMessage) {
        Context context = VelrotorApplication.getGeneralContext();
        boolean online = NetworkUtils.isOnline(context);
        if (!online && showMessage && context != null) {
            Toast.makeText(context, R.string.no_internet_connection, Toast.LENGTH_SHORT).show();
        }
        return online;
    }
}
