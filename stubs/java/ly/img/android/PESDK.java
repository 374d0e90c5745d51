/*
 * Stand-in for the entry class of the licensed photo-editor SDK (ly.img.android.PESDK), which no
 * registry serves. It keeps the application and its RenderScript context; hasFeature is the SDK's
 * licence check and, as there is no licence here, answers as an unlicensed SDK does: false for
 * every feature. No setting or key turns a feature on.
 */
package ly.img.android;

import android.app.Application;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.util.Log;

public final class PESDK {
    private static Application application;
    private static RenderScript renderScript;

    private PESDK() {
    }

    public static void init(Application app) {
        application = app;
    }

    /**
     * The application's RenderScript context, created on first use; null before init and where the
     * device has no RenderScript runtime.
     */
    public static synchronized RenderScript getAppRsContext() {
        if (renderScript == null && application != null) {
            try {
                renderScript = RenderScript.create(application);
            } catch (RSRuntimeException e) {
                Log.w("PESDK", "No RenderScript context", e);
            }
        }
        return renderScript;
    }

    /**
     * The licence check: without a licence no feature is licensed.
     */
    public static boolean hasFeature(Feature feature) {
        return false;
    }
}
