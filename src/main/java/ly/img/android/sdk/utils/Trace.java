package ly.img.android.sdk.utils;

import android.util.Log;

/**
 * Trace output for following the editor's steps in the log.
 */
public final class Trace {

    private Trace() {
    }

    public static void out(String tag, String message) {
        Log.d(tag, message);
    }
}
