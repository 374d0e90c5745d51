/*
 * Checks UnityBFIO as a game calls it, against the local ad server, recording each UnityPlayer
 * message as gameObject.method. One test requests and shows an ad, then checks that back is
 * ignored until the close time has passed. It also checks the exact sequence of messages. The
 * other points ad_url at a port nobody listens on and expects a failure message.
 */
package com.torviren.unitysdk;

import com.velrotor.ui.AppDriver;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpServer;
import com.torviren.ad.AdStandIn;
import com.torviren.ad.BFIOActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class UnityBFIOTest {

    private HttpServer server;
    /**
     * A CopyOnWriteArrayList lets await read the list while messages are added from any thread.
     */
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private final UnityPlayer.MessageReceiver receiver = (gameObject, method, message) -> messages.add(gameObject + "." + method);

    @Before
    public void setUp() throws Exception {
        server = AdStandIn.start();
        // Clearing the static session keeps one left by an earlier test in this process out of the
        // new game.
        UnityBFIO.unitySession = null; // a fresh game
        UnityPlayer.addMessageReceiver(receiver);
    }

    @After
    public void tearDown() {
        // Removing the receiver stops later tests' messages from landing in this instance's list.
        UnityPlayer.removeMessageReceiver(receiver);
        server.stop(0);
    }

    @Test
    public void requestThenShowPlaysAdAndReportsToUnity() throws Exception {
        UnityBFIO plugin = new UnityBFIO();
        Activity game = AppDriver.build(Activity.class, null).setup().get();
        plugin.requestAD(game, "app", "unit");
        AdStandIn.await(() -> messages.contains("UnityBFIO.onReceiveInterstitial"));

        plugin.showAD();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(BFIOActivity.class.getName(), intent.getComponent().getClassName());
        BFIOActivity ad = AppDriver.build(BFIOActivity.class, intent).setup().get();
        // The VideoView is found by type under the decor view, and firing its prepared listener
        // stands for the video being ready.
        shadowOf(AdStandIn.find(ad.getWindow().getDecorView(), VideoView.class)).getOnPreparedListener().onPrepared(null);
        pressBack(ad); // no skipping before the close button shows
        assertFalse(ad.isFinishing());
        // Six seconds on the main looper's clock pass the point after which back is accepted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        pressBack(ad);
        assertTrue(ad.isFinishing());

        // The exact list also proves that the early back press sent no dismiss.
        assertEquals(List.of("UnityBFIO.onReceiveInterstitial", "UnityBFIO.onInterstitialStarted",
                "UnityBFIO.onInterstitialDismissed"), messages);
    }

    private static void pressBack(Activity activity) {
        // Both down and up are sent, as a real key press does; the idle then runs whatever the
        // activity posts in response.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void failedRequestReportsFailure() throws Exception {
        int closedPort;
        // Binding port 0 and closing the socket leaves a port with nothing listening, so the
        // request fails at connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("velrotor.ad_url", "http://localhost:" + closedPort + "/ad");
        new UnityBFIO().requestAD(AppDriver.build(Activity.class, null).setup().get(), "app", "unit");
        AdStandIn.await(() -> messages.contains("UnityBFIO.onInterstitialFailed"));
    }
}
