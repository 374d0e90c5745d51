package ly.img.android.sdk.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Thread helpers.
 */
public final class ThreadUtils {
    private static Handler mainHandler;

    private ThreadUtils() {
    }

    /**
     * Runs the runnable on the main thread, after what is already queued there.
     */
    public static void postToMainThread(MainThreadRunnable runnable) {
        synchronized (ThreadUtils.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(runnable);
    }

    /**
     * Work for the main thread.
     */
    public interface MainThreadRunnable extends Runnable {
    }
}
