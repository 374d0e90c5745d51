/*
 * Resets the servers, creates a second user and signs one user in before driving the settings
 * screen through Robolectric. Each test runs tapRowAndConfirm, which checks the shared outcome: a
 * cleared app session and an old token the server rejects. Two probes then tell the actions apart.
 * One asks whether the second user can still fetch the account. The other asks whether signing in
 * again with the same credentials creates a new user.
 */
package com.evroren.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.ui.MainVelroTorActivity;
import com.evroren.lib.ui.fragments.NavigationFragment;
import com.evroren.lib.ui.fragments.SettingsFragment;
import com.evroren.lib.ui.login.IntroActivity;
import com.google.gson.JsonObject;
import com.velrotor.stubs.VelrotorServer;
import com.velrotor.ui.AppDriver;
import com.velrotor.ui.R;
import com.velrotor.ui.SignInFixture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** The settings rows that sign out, deactivate and delete the account, back to the welcome screen. */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest {

    /**
     * signsInAsNew reuses this body, so the second sign-in presents the identical identity and
     * is_new shows whether the account was kept.
     */
    private static final String SIGN_IN = "{\"account_kit_user_id\":\"ak-7007\",\"account_kit_auth_token\":\"t\"}";

    private String token;
    private String id;
    private String otherToken;

    @Before
    public void setUp() throws Exception {
        SignInFixture.freshServers();
        // This second user's token lets othersSeeMe look up the signed-in account from outside.
        otherToken = VelrotorServer.createUser(Collections.singletonMap("displayName", "Other")).token;
        JsonObject signedIn = SignInFixture.call(null, "POST", "/users/account_kit_signin", SIGN_IN);
        token = signedIn.getAsJsonObject("payload").get("access_token").getAsString();
        id = signedIn.getAsJsonObject("payload").get("_id").getAsString();
        SignInFixture.call(token, "PUT", "/users/me", "{\"displayName\":\"Tamar\",\"howJew\":\"Reform\",\"gender\":\"female\"}");
        SignInFixture.store(token);
        // The VIP offer has had its first showing, so opening settings shows no offer now.
        SettingManager.getInstance().setShowFirstTimeVipPopup(SettingManager.POPUP_VIP_SETTINGS);
        SettingManager.getInstance().incrementScreenOpensForVipAndReferral(SettingManager.POPUP_VIP_SETTINGS);
    }

    /** Opens Settings from the menu, taps the row and confirms; the app ends on the welcome screen. */
    private void tapRowAndConfirm(int row) throws Exception {
        AppDriver driver = new AppDriver();
        MainVelroTorActivity main = driver.start(MainVelroTorActivity.class, new Intent());
        main.changeContentFragment(new SettingsFragment(), NavigationFragment.ITEM_SETTINGS);
        // Runs queued main-thread work until idle, so the fragment is in place before its rows are
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // Each settings row holds its own options button, so the row id alone picks the action
        // under test.
        main.findViewById(row).findViewById(R.id.settings_options_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A null result means the welcome screen never opened, which fails the test.
        assertNotNull(driver.waitFor(IntroActivity.class));
        assertNull(SettingManager.getInstance().getAccesToken());
        assertNull(SettingManager.getInstance().getCurrentUser());
        // The old token must be rejected with 401 after every action, so the later probes use
        // otherToken or no token at all.
        assertEquals(401, SignInFixture.call(token, "GET", "/users/me", null).get("http_code").getAsInt());
    }

    private boolean othersSeeMe() throws Exception {
        // True only when the other user's lookup of this account reports status ok.
        return "ok".equals(SignInFixture.call(otherToken, "GET", "/users/" + id, null).get("status").getAsString());
    }

    private boolean signsInAsNew() throws Exception {
        // Signs in with the same body as setUp; is_new tells whether the server made a new user
        // for these credentials.
        return SignInFixture.call(null, "POST", "/users/account_kit_signin", SIGN_IN).get("is_new").getAsBoolean();
    }

    @Test
    public void logoutEndsOnlyThisSession() throws Exception {
        tapRowAndConfirm(R.id.settings_logout_button);
        // Logout leaves the account visible to others and known to the server.
        assertEquals(true, othersSeeMe());
        assertEquals(false, signsInAsNew());
    }

    @Test
    public void deactivateHidesTheAccountUntilTheNextSignIn() throws Exception {
        tapRowAndConfirm(R.id.settings_deactivate_account_button);
        // Deactivation hides the account from others but keeps it, so the same sign-in is not new.
        assertEquals(false, othersSeeMe());
        assertEquals(false, signsInAsNew());
    }

    @Test
    public void deleteRemovesTheAccount() throws Exception {
        tapRowAndConfirm(R.id.settings_delete_account_button);
        assertEquals(false, othersSeeMe());
        // Deletion hides the account and lets the same credentials create a new user.
        assertEquals(true, signsInAsNew());
    }
}
