package com.velrotor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.ui.MainVelroTorActivity;
import com.evroren.lib.ui.login.IntroActivity;
import com.google.gson.JsonObject;
import com.velrotor.stubs.VelrotorServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

/** The launcher start through SplashScreen, with and without a stored session. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Profile fields for the server-side user that signedIn creates. JUnit makes a new instance
     * for each test, so setUp fills a fresh map each time.
     */
    private final Map<String, Object> dana = new HashMap<>();

    @Before
    public void setUp() {
        SignInFixture.freshServers();
        dana.put("displayName", "Dana");
        dana.put("email", "dana@example.com");
        dana.put("birthday", "03/15/1990");
        dana.put("gender", "female");
        dana.put("mWith", "male");
        dana.put("howJew", "Just Jewish");
    }

    private void setUpdate(String lastVersion, String type) {
        JsonObject update = VelrotorServer.settings().getAsJsonObject("update");
        update.addProperty("last_version", lastVersion);
        update.addProperty("update_type", type);
    }

    /**
     * Stays false until an AlertDialog has been shown, because instanceof is false when no dialog
     * exists yet.
     */
    private static boolean dialogShown() {
        return ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing();
    }

    @Test
    public void withoutSessionTheWelcomeScreenOpens() {
        AppDriver driver = new AppDriver();
        driver.launch();
        assertNotNull(driver.waitFor(IntroActivity.class));
        assertTrue(driver.current() instanceof IntroActivity);
    }

    @Test
    public void storedSessionRefreshesTheUserAndOpensTheMainScreen() throws Exception {
        // The session is stored with the profile as created, so the display name changed below is
        // what proves start fetched the user again.
        VelrotorServer.Account account = SignInFixture.signedIn(dana);
        // The profile changed on the server since the device stored it.
        SignInFixture.call(account.token, "PUT", "/users/me", "{\"displayName\":\"Dana R\"}");

        AppDriver driver = new AppDriver();
        driver.launch();
        // The feed area's screen: this test only reaches it; MainVelroTorActivityTest checks what it shows.
        assertNotNull(driver.waitFor(MainVelroTorActivity.class));
        // GET /users/me stored the server's user, GET /v2/check_for_updates its ad rules.
        assertEquals("Dana R", SettingManager.getInstance().getCurrentUser().getDisplayName());
        assertNotNull(SettingManager.getInstance().getUpdateResponse().getAds().getInterstitial());
    }

    @Test
    public void hardUpdateHoldsTheAppBehindADialogThatCannotBeDismissed() throws Exception {
        SignInFixture.signedIn(dana);
        setUpdate("4.56.400", "hard");

        AppDriver driver = new AppDriver();
        Activity splash = driver.launch();
        assertTrue(driver.until(AppStartTest::dialogShown));

        assertTrue(driver.current() instanceof SplashScreen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.texts(splash).contains(splash.getString(R.string.NewVersionAvailable)));
        // Neither a back press nor a touch outside may close the dialog.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
        // The only way out leads to the store, and the splash closes.
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the click's queued main-thread work so the store intent has been started before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=" + splash.getPackageName(),
                shadowOf(splash).getNextStartedActivity().getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void softUpdateCanBePutOffAndAnUnknownTypeDoesNotHoldTheApp() throws Exception {
        SignInFixture.signedIn(dana);
        setUpdate("4.56.400", "soft");
        AppDriver driver = new AppDriver();
        driver.launch();
        assertTrue(driver.until(AppStartTest::dialogShown));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button puts the update off, and start goes on to the main screen.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(driver.waitFor(MainVelroTorActivity.class));

        // The same settings object is edited again, so the second launch sees a type that is
        // neither hard nor soft.
        setUpdate("4.56.400", "optional");
        AppDriver again = new AppDriver();
        again.launch();
        assertNotNull(again.waitFor(MainVelroTorActivity.class));
    }

    @Test
    public void aHardUpdateToTheInstalledVersionDoesNotHoldTheApp() throws Exception {
        SignInFixture.signedIn(dana);
        Application app = RuntimeEnvironment.getApplication();
        // The installed version name is set to the rule's last version, so a hard rule for it must
        // not show the dialog.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "4.56.400";
        setUpdate("4.56.400", "hard");

        AppDriver driver = new AppDriver();
        driver.launch();
        // Waits for either outcome so the wait ends whether or not the dialog appears. The asserts
        // below then tell which one happened.
        assertTrue(driver.until(() -> dialogShown() || driver.current() instanceof MainVelroTorActivity));
        assertFalse("the update dialog holds the app", dialogShown());
        assertTrue(driver.current() instanceof MainVelroTorActivity);
    }
}
