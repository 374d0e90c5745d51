/*
 * Drives BFIOActivity against the local ad server. Each test requests an ad through
 * BFIOInterstitial and builds the activity that showInterstitial starts. It then prepares the
 * video as 4 seconds long and checks the beacons the server counts, the views shown and the local
 * broadcasts sent. The receiver is registered before each test and removed after it, and tearDown
 * stops the server, so every test starts with its own server and an empty broadcast list.
 */
package com.torviren.ad;

import com.velrotor.ui.AppDriver;
import static com.velrotor.stubs.AdServerStandIn.beaconCount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.torviren.ad.model.BFIOInterstitalAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BFIOActivityTest {

    private HttpServer server;
    /**
     * Broadcast actions are recorded in arrival order; the tests compare the whole list, so its
     * order matters.
     */
    private final List<String> broadcasts = new ArrayList<>();
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcasts.add(intent.getAction());
        }
    };

    @Before
    public void setUp() throws Exception {
        server = AdStandIn.start();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .registerReceiver(receiver, BFIOActivity.INTERSTITIAL_INTENT_FILTER);
    }

    @After
    public void tearDown() {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).unregisterReceiver(receiver);
        server.stop(0);
    }

    /** Requests the stand-in's ad through BFIOInterstitial and brings up the activity it starts. */
    private BFIOActivity showStandInAd() throws Exception {
        // A bare Activity hosts the interstitial. The intent it records as started is what
        // BFIOActivity is then built from.
        Activity host = AppDriver.build(Activity.class, null).setup().get();
        final List<BFIOInterstitalAd> ads = new ArrayList<>();
        final BFIOInterstitial interstitial = new BFIOInterstitial(host, new BFIOInterstitial.InterstitialListener() {
            public void onReceiveInterstitial(BFIOInterstitalAd ad) { ads.add(ad); }
            public void onInterstitialFailed(BFIOErrorCode error) { }
            public void onInterstitialStarted() { }
            public void onInterstitialClicked() { }
            public void onInterstitialCompleted() { }
            public void onInterstitialDismissed() { }
        });
        interstitial.requestInterstitialUnity("app", "unit");
        // The ad reaches the listener only after the HTTP reply, so the test waits for it instead
        // of checking at once.
        AdStandIn.await(() -> !ads.isEmpty());
        interstitial.showInterstitial(ads.get(0));
        BFIOActivity activity = AppDriver.build(BFIOActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ShadowVideoView video = shadowOf(activity.videoView);
        assertTrue(video.getVideoURIString().endsWith("/ad/media.wav"));
        // A 4000 ms duration set before onPrepared places the later seeks at 1000, 2000 and 3000
        // ms. These are a quarter, a half and three quarters of the video.
        video.setDuration(4000);
        video.getOnPreparedListener().onPrepared(null);
        return activity;
    }

    @Test
    public void playsAdWithCountdownQuartileBeaconsAndClose() throws Exception {
        BFIOActivity activity = showStandInAd();
        // Each of the impression and start beacons is expected exactly once after preparation.
        AdStandIn.await(() -> beaconCount("impression") == 1 && beaconCount("start") == 1);
        activity.videoView.seekTo(1000);
        AdStandIn.await(() -> beaconCount("firstQuartile") > 0);
        activity.videoView.seekTo(2000);
        AdStandIn.await(() -> beaconCount("midPoint") > 0);
        activity.videoView.seekTo(3000);
        AdStandIn.await(() -> beaconCount("thirdQuartile") > 0);
        // With 4000 ms of video and the position at 3000 ms, the countdown is expected to read one
        // second left.
        AdStandIn.await(() -> "Closing in 1 seconds".equals(AdStandIn.find(activity.mLayout, TextView.class).getText().toString()));

        // The close button stays hidden while the countdown runs; moving the looper's clock on by
        // 6 seconds is what makes it appear.
        assertEquals(View.GONE, activity.closeButton.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.VISIBLE, activity.closeButton.getVisibility());
        activity.closeButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Closing yields exactly show then dismiss, in that order, with no clicked broadcast.
        assertEquals(List.of(BFIOActivity.ACTION_INTERSTITIAL_SHOW, BFIOActivity.ACTION_INTERSTITIAL_DISMISS), broadcasts);
    }

    @Test
    public void touchOnVideoOpensClickThrough() throws Exception {
        BFIOActivity activity = showStandInAd();
        // A single ACTION_DOWN at (10, 10), with no ACTION_UP, is enough to open the
        // click-through.
        activity.videoView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getDataString().endsWith("/ad/landing"));
        AdStandIn.await(() -> beaconCount("clickTracking") == 1);
        assertTrue(activity.isFinishing());
        // Only the second recorded broadcast is checked here; the first and the list length are
        // left open.
        assertEquals(BFIOActivity.ACTION_INTERSTITIAL_CLICKED, broadcasts.get(1));
    }

    @Test
    public void interactiveAdEndsOnExitScreenWhoseActionIsTracked() throws Exception {
        BFIOActivity activity = showStandInAd();
        // Calling the completion listener directly stands for the video reaching its end.
        shadowOf(activity.videoView).getOnCompletionListener().onCompletion(null);
        AdStandIn.await(() -> beaconCount("complete") == 1);
        assertEquals(activity.secondLayout, shadowOf(activity).getContentView());
        // Child 1 of secondLayout holds the exit screen's action. find takes the first TextView
        // and the first ImageView under it.
        TextView text = AdStandIn.find(activity.secondLayout.getChildAt(1), TextView.class);
        assertEquals("Visit the advertiser", text.getText().toString());
        AdStandIn.find(activity.secondLayout.getChildAt(1), ImageView.class).performClick();
        AdStandIn.await(() -> beaconCount("actionClick") == 1);
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("/ad/landing"));
        // Unlike the close path, this one ends with a clicked broadcast and no dismiss.
        assertEquals(List.of(BFIOActivity.ACTION_INTERSTITIAL_SHOW, BFIOActivity.ACTION_INTERSTITIAL_CLICKED), broadcasts);
    }
}
