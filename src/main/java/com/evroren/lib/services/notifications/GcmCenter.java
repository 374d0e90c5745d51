package com.evroren.lib.services.notifications;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.evroren.lib.BaseActivity;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.BasicStatusResponse;
import com.evroren.lib.net.VelroTorRegisterDeviceForPushRequestProcessor;
import com.evroren.lib.utils.Log;
import com.google.android.gms.iid.InstanceID;
import com.velrotor.ui.R;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

/**
 * Keeps the server's push registration up to date: fetches the device's push token and registers
 * it with the server whenever it differs from the last token registered from here.
 */
public class GcmCenter {

    /**
     * The app version sent with the registration, the same the sign-in flows send.
     */
    private static final String APP_VERSION = "4.55.365";

    private static final String PREFS_NAME = "VelroTorGcmPrefs";
    private static final String KEY_REGISTERED_TOKEN = "registered_device_token";

    private HandlerThread handlerThread;

    public static GcmCenter getInstance() {
        return Loader.INSTANCE;
    }

    private static class Loader {
        static volatile GcmCenter INSTANCE = new GcmCenter();
    }

    /**
     * The token fetch blocks, so it runs on its own thread.
     */
    private GcmCenter() {
        handlerThread = new HandlerThread("gcmCenterToken");
        handlerThread.start();
    }

    /**
     * Fetches the token and, when it changed, registers it through the activity's spice manager.
     * Needs a BaseActivity and a signed-in session; otherwise nothing happens.
     */
    public void initGCM(final Activity activity) {
        if (!(activity instanceof BaseActivity)
                || TextUtils.isEmpty(SettingManager.getInstance().getAccesToken())) {
            return;
        }
        final String projectId = activity.getString(R.string.google_project_id);
        final Context appContext = activity.getApplicationContext();

        new Handler(handlerThread.getLooper()).post(new Runnable() {
            @Override
            public void run() {
                final String token;
                try {
                    token = InstanceID.getInstance(appContext).getToken(projectId, "GCM", null);
                } catch (Exception e) {
                    Log.e("GCM token: " + e.getMessage());
                    return;
                }
                if (TextUtils.isEmpty(token) || token.equals(getRegisteredToken(appContext))) {
                    return;
                }
                registerToken(activity, appContext, token);
            }
        });
    }

    private void registerToken(final Activity activity, final Context appContext, final String token) {
        if (activity.isFinishing()) {
            return;
        }
        String sdkVersion = "" + Build.VERSION.SDK_INT;
        ((BaseActivity) activity).getSpiceManager().execute(
                new VelroTorRegisterDeviceForPushRequestProcessor(APP_VERSION, sdkVersion, token, activity),
                new RequestListener<BasicStatusResponse>() {
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        // Not stored, so the next start tries again.
                        Log.e("Register device failed: " + spiceException.getMessage());
                    }

                    @Override
                    public void onRequestSuccess(BasicStatusResponse basicStatusResponse) {
                        if (basicStatusResponse != null && "ok".equals(basicStatusResponse.getStatus())) {
                            setRegisteredToken(appContext, token);
                        }
                    }
                });
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String getRegisteredToken(Context context) {
        return getPreferences(context).getString(KEY_REGISTERED_TOKEN, null);
    }

    private static void setRegisteredToken(Context context, String token) {
        getPreferences(context).edit().putString(KEY_REGISTERED_TOKEN, token).apply();
    }
}
