package com.evroren.lib.utils.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.ui.TutorialActivity;
import com.velrotor.stubs.VelrotorServer;
import com.velrotor.ui.AppDriver;
import com.velrotor.ui.SignInFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/** Back in the foreground, the app checks incognito and VIP and the update rules again. */
@RunWith(RobolectricTestRunner.class)
public class AppCurrentActivityStatusTest {

    @Test
    public void returnToForegroundPicksUpAVipBoughtMeanwhile() throws Exception {
        SignInFixture.freshServers();
        Map<String, Object> profile = new HashMap<>();
        profile.put("displayName", "Lior");
        profile.put("gender", "male");
        VelrotorServer.Account account = SignInFixture.signedIn(profile);
        final AtomicInteger changed = new AtomicInteger();
        new AppDriver();
        Context app = org.robolectric.RuntimeEnvironment.getApplication();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                changed.incrementAndGet();
            }
        }, new IntentFilter("user_changed"));

        ActivityController<TutorialActivity> screen = AppDriver.build(TutorialActivity.class, null).setup();
        AppDriver driver = new AppDriver();
        // The status is judged 300 ms after a resume: the first resume after launch is no return to the foreground.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(0, SettingManager.getInstance().getAppCountOpens());

        // A screen of the app that is no BaseActivity, as the photo editor's, opens and closes:
        // the app stayed in the foreground, so that is no return to it.
        ActivityController<Activity> editor = AppDriver.build(Activity.class, null);
        screen.pause();
        editor.setup();
        screen.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        editor.pause();
        screen.restart().resume();
        editor.stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(0, SettingManager.getInstance().getAppCountOpens());

        screen.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Meanwhile the user became VIP (a purchase the billing stand-in counts as paid in tests only).
        VelrotorServer.setPaidForTests(true);
        SignInFixture.call(account.token, "POST", "/v2/users/me/vip", "{\"product_id\":\"vip_1_month\"}");
        screen.restart().resume();
        assertTrue(driver.until(() -> changed.get() > 0));

        assertEquals(1, SettingManager.getInstance().getCurrentUser().getIs_vip());
        assertEquals(1, changed.get());
        assertEquals(1, SettingManager.getInstance().getAppCountOpens());
    }
}
