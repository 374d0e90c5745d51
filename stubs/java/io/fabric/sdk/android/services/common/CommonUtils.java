/*
 * Plain stand-in for io.fabric.sdk.android.services.common.CommonUtils (Fabric SDK, not served by
 * any registry), with the one member the app calls (VelroTorRegisterDeviceForPushRequestProcessor).
 */
package io.fabric.sdk.android.services.common;

import android.content.Context;
import android.os.Build;

import java.io.File;

public class CommonUtils {

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/app/Superuser.apk"};

    private CommonUtils() {
    }

    /** True when the system is built with test keys or an su binary is present. */
    public static boolean isRooted(Context context) {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
