/*
 * Plain stand-in for io.fabric.sdk.android.Fabric (Fabric SDK, not served by any registry). The
 * Fabric services are not rebuilt: with() only keeps the kits it is given, so the app's start
 * (VelrotorApplication) runs; no kit sends anything.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {

    private static Fabric instance;

    private final List<Kit> kits;

    private Fabric(Kit[] kits) {
        this.kits = Collections.unmodifiableList(Arrays.asList(kits));
    }

    /** Starts Fabric once with the given kits; later calls return the first instance. */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (instance == null) {
            instance = new Fabric(kits);
            Log.i("Fabric", "Fabric stand-in: " + kits.length + " kit(s) kept, nothing is reported");
        }
        return instance;
    }
}
