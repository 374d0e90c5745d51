/*
 * Replacement (stand-in) for com.google.android.exoplayer2.util.Util of ExoPlayer 2.x at the older
 * API (2.5 to 2.8) that the app calls; only 2.19.1, without this API, is served. Written from the
 * app's calls (ChatSendVideoScreen and the video screens' view bindings); playback runs through
 * Android's MediaPlayer.
 */
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public final class Util {

    /** The device's SDK level. */
    public static final int SDK_INT = Build.VERSION.SDK_INT;

    private Util() {
    }

    /** A user agent naming the application, its version and the Android release. */
    public static String getUserAgent(Context context, String applicationName) {
        String versionName;
        try {
            versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
