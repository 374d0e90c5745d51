/*
 * Plain stand-in for com.crashlytics.android.Crashlytics (Crashlytics crash reporting, not served
 * by any registry). Crash reporting is a service that is not rebuilt: this kit only lets the app's
 * Fabric.with call run (VelrotorApplication). Nothing is reported anywhere.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    public Crashlytics() {
    }
}
