/*
 * Helpers for the ad tests. start serves AdServerStandIn's handlers from an HttpServer on a
 * system-chosen localhost port and points the velrotor.ad_url property at its /ad path. await
 * drives the main looper while polling a condition that other threads make true. find searches a
 * view tree depth first for a view of a given type.
 */
package com.torviren.ad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;
import com.velrotor.stubs.AdServerStandIn;
import com.velrotor.ui.AppDriver;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

/** Starts the ad stand-in on a free port of this machine and points velrotor.ad_url at it. */
public class AdStandIn {

    public static HttpServer start() throws IOException {
        // Port 0 lets the system pick a free port; the real one is read back through getAddress
        // when the property is set.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        AdServerStandIn.register(server);
        server.start();
        System.setProperty("velrotor.ad_url", "http://localhost:" + server.getAddress().getPort() + "/ad");
        AdServerStandIn.resetBeacons();
        return server;
    }

    /**
     * Runs the main looper, its clock standing still, until the condition holds (background threads
     * answer meanwhile).
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Queued posts run once before the first check. After that, the loop sleeps 50 ms between
        // idles for at most AppDriver.WAIT_MS, 60000 ms.
        shadowOf(Looper.getMainLooper()).idle();
        long end = System.currentTimeMillis() + AppDriver.WAIT_MS;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The last check fails the test when the deadline passed before the condition held.
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The view itself is returned when it matches; otherwise the first match in child order, depth
     * first. Returns null when nothing under the view has the type.
     */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
