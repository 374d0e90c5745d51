/*
 * Tests the incognito purchase reached from Settings. Switching incognito makes Settings request
 * the invisibility screen; the test starts that screen itself from the recorded intent and hands
 * its result back to the main activity by hand. The request field ties the two helpers together:
 * switchIncognito must run before close, so the result is delivered against the same intent.
 * PaidForTests and the server's paid flag decide whether a buy goes through. The After hook
 * returns the store to unpaid, so one test's sale does not carry into the next.
 */
package com.evroren.lib.ui.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import com.evroren.lib.billing.PaidForTests;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.ui.MainVelroTorActivity;
import com.evroren.lib.ui.SignedIn;
import com.velrotor.stubs.VelrotorServer;
import com.velrotor.ui.AppDriver;
import com.velrotor.ui.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileInvisibilityTest {

    /**
     * One driver per test, since JUnit builds a new instance for each test method.
     */
    private final AppDriver driver = new AppDriver();
    /**
     * Set by switchIncognito and read by close; it holds the last intent Settings started.
     */
    private Intent request;

    @After
    public void unpaid() {
        PaidForTests.unpaid();
    }

    /** Switches incognito in Settings, which opens the invisibility screen; gives that screen. */
    private ProfileInvisibility switchIncognito(MainVelroTorActivity main) {
        main.findViewById(R.id.settings_edit_incognito).performClick();
        // Settings only records the start request; the intent is taken from that record and
        // launched through the driver.
        request = SignedIn.nextStarted();
        return driver.start(ProfileInvisibility.class, request);
    }

    /** Closes the screen and hands its result back to Settings, as Android does. */
    private void close(MainVelroTorActivity main, ProfileInvisibility screen) {
        screen.findViewById(R.id.close_dialog).performClick();
        // The result code and intent the screen set on closing are delivered to Settings' result
        // handling against the original request, which is how Settings learns the outcome.
        shadowOf(main).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Without a purchase the buy ends unpaid, and incognito stays off here and on the server. */
    @Test
    public void unpaidPurchaseChangesNothing() throws Exception {
        SignedIn dana = SignedIn.user();
        MainVelroTorActivity main = SignedIn.openSettings(driver);

        ProfileInvisibility screen = switchIncognito(main);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_buy_controls).getVisibility());
        // The buy button is pressed only after the progress frame is gone, that is, once the
        // screen has finished loading.
        SignedIn.waitUntil(() -> screen.findViewById(R.id.progressbar_frame).getVisibility() == View.GONE);
        screen.findViewById(R.id.btnBuyInvisibility).performClick();
        // The dialog showing before the buy is remembered, so the wait below passes only when a
        // different dialog, the purchase error, is showing.
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(SignedIn.waitUntil(() -> ShadowDialog.getLatestDialog() != error && ShadowDialog.getLatestDialog().isShowing()));
        close(main, screen);

        // After the unpaid result, the Settings switch stays unchecked, and the cached user and
        // the server keep invisible and can_be_invisible at 0.
        assertFalse(((CompoundButton) main.findViewById(R.id.settings_edit_incognito)).isChecked());
        assertEquals(0, SettingManager.getInstance().getCurrentUser().getInvisible());
        assertEquals(0, dana.me().get("can_be_invisible").asInt());
        assertEquals(0, dana.me().get("invisible").asInt());
    }

    /** Once bought (test store and server set paid), incognito is registered and toggled on the server. */
    @Test
    public void boughtIncognitoTogglesOnTheServer() throws Exception {
        SignedIn dana = SignedIn.user();
        // Both the test store and the server are set paid before Settings opens.
        PaidForTests.sell();
        VelrotorServer.setPaidForTests(true);
        MainVelroTorActivity main = SignedIn.openSettings(driver);

        ProfileInvisibility screen = switchIncognito(main);
        SignedIn.waitUntil(() -> screen.findViewById(R.id.progressbar_frame).getVisibility() == View.GONE);
        screen.findViewById(R.id.btnBuyInvisibility).performClick();
        // The confirmation panel shows once the buy completes, and by then the server records
        // can_be_invisible as 1.
        assertTrue(SignedIn.waitUntil(() -> screen.findViewById(R.id.ll_confirmation).getVisibility() == View.VISIBLE));
        assertEquals(1, dana.me().get("can_be_invisible").asInt());
        close(main, screen);
        // Incognito itself is only switched on once closing hands the result to Settings.
        assertTrue(dana.serverShows("invisible", "1"));

        // A second switch while incognito is on opens the screen in its off state, and closing
        // that screen sets invisible back to 0.
        ProfileInvisibility off = switchIncognito(main);
        assertEquals(View.VISIBLE, off.findViewById(R.id.ll_off).getVisibility());
        close(main, off);
        assertTrue(dana.serverShows("invisible", "0"));
    }
}
