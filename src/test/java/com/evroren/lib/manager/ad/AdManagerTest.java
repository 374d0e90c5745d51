package com.evroren.lib.manager.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.UpdateResponse;
import com.evroren.lib.ui.MainVelroTorActivity;
import com.evroren.lib.ui.SignedIn;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.velrotor.ui.AppDriver;
import com.velrotor.ui.BuildConfig;
import com.velrotor.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    /** Leaves the app for a while and comes back to it, which is seen as a return to the foreground. */
    private static void backToForeground(ActivityController<MainVelroTorActivity> main) {
        main.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        main.resume();
    }

    /** Whether the ad rules of /v2/check_for_updates are stored, as the foreground check does after its ad decision. */
    private static boolean rulesStored() {
        UpdateResponse.Ads ads = SettingManager.getInstance().getUpdateResponse().getAds();
        return ads != null && ads.getInterstitial() != null;
    }

    private static boolean adRequested() {
        return ShadowLog.getLogsForTag("Ads").stream().anyMatch(log -> log.msg.contains("interstitial"));
    }

    /**
     * Back in the foreground, a non-VIP user's interstitial check (rules from
     * /v2/check_for_updates) reaches the ad stand-in; a menu tap is recorded as an analytics event.
     */
    @Test
    public void nonVipGetsInterstitialAndEventsAreRecorded() throws Exception {
        SignedIn.user();
        new AppDriver();
        ActivityController<MainVelroTorActivity> main = AppDriver.build(MainVelroTorActivity.class, new Intent()).setup();
        Tracker tracker = GoogleAnalytics.getInstance(main.get()).newTracker(main.get().getString(
                BuildConfig.PRODUCTION ? R.string.ga_key_production : R.string.ga_key_development));
        int hits = tracker.getHits().size();

        backToForeground(main);
        assertTrue(SignedIn.waitUntil(AdManagerTest::adRequested));
        assertTrue(SettingManager.getInstance().getInterstitialLastShown() > 0);

        main.get().findViewById(R.id.layout_menu_settings).performClick();
        Map<String, String> hit = tracker.getHits().get(hits);
        assertEquals("menu", hit.get("category"));
        assertEquals("menu tap", hit.get("action"));
    }

    /** A VIP user sees no interstitial. */
    @Test
    public void vipGetsNoInterstitial() throws Exception {
        SignedIn.user().makeVip();
        new AppDriver();
        ActivityController<MainVelroTorActivity> main = AppDriver.build(MainVelroTorActivity.class, new Intent()).setup();

        assertFalse(rulesStored());
        backToForeground(main);
        assertTrue(SignedIn.waitUntil(AdManagerTest::rulesStored));
        assertFalse(adRequested());
        assertEquals(0, SettingManager.getInstance().getInterstitialLastShown());
    }
}
