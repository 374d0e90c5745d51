/*
 * Plain stand-in for io.fabric.sdk.android.Kit (Fabric SDK, not served by any registry): the type
 * of the kits handed to Fabric.with (VelrotorApplication passes Crashlytics).
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
