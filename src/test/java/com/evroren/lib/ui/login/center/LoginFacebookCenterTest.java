/*
 * Robolectric tests of Facebook sign-in from the welcome screen. facebookSignsIn() taps the button
 * and builds the login result through reflection. It then delivers that result to the welcome
 * screen, so the app goes on as after a real approval. The account, birthday and album are
 * registered beforehand with FacebookGraphStandIn under the same token. The tests check what the
 * app then stores locally and on the server: an adult returning user reaches the main screen, and
 * an under-age one is stopped and signed out.
 */
package com.evroren.lib.ui.login.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v7.app.AlertDialog;

import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.ui.MainVelroTorActivity;
import com.evroren.lib.ui.login.IntroActivity;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.google.gson.JsonObject;
import com.velrotor.stubs.FacebookGraphStandIn;
import com.velrotor.ui.AppDriver;
import com.velrotor.ui.R;
import com.velrotor.ui.SignInFixture;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Calendar;

/** Facebook sign-in from the welcome screen; Facebook's own part is played at its boundary. */
@RunWith(RobolectricTestRunner.class)
public class LoginFacebookCenterTest {

    private AppDriver driver;
    /**
     * Started fresh in setUp, after the servers are reset.
     */
    private IntroActivity intro;

    @Before
    public void setUp() {
        SignInFixture.freshServers();
        driver = new AppDriver();
        intro = driver.start(IntroActivity.class, new Intent());
    }

    private static JSONObject facebookProfile(String id, String birthday) throws Exception {
        return new JSONObject().put("id", id).put("name", "Noa Levi").put("first_name", "Noa")
                .put("last_name", "Levi").put("birthday", birthday).put("email", id + "@example.com")
                .put("gender", "female").put("picture", new JSONObject().put("data",
                        new JSONObject().put("url", NetworkConstants.BASE_URL + "/media/gen/500x500/8e24aa.png")));
    }

    /** Taps the Facebook button and answers as Facebook's login activity does after the user agrees. */
    private void facebookSignsIn(String token, String userId) throws Exception {
        intro.findViewById(R.id.facebook_signup_signin_button).performClick();
        // The request that the result below answers.
        ShadowActivity.IntentForResult started = shadowOf(intro).getNextStartedActivityForResult();
        // Facebook's activity is played here, so the driver does not start it.
        assertEquals(started.intent, shadowOf(intro.getApplication()).getNextStartedActivity());
        // The login request from the started intent is passed back into the result, so it answers
        // this request.
        Parcelable request = started.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // A token for the given user with the profile, email, birthday, photos and gender
        // permissions.
        AccessToken granted = new AccessToken(token, FacebookSdk.getApplicationId(), userId,
                Arrays.asList("public_profile", "email", "user_birthday", "user_photos", "user_gender"), null,
                AccessTokenSource.WEB_VIEW, null, null, null);
        // createTokenResult is not public, so it is looked up by its parameter types and made
        // accessible. invoke gets null as its target, as for a static method.
        Method result = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        result.setAccessible(true);
        Intent data = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) result.invoke(null, request, granted));
        // The welcome screen receives RESULT_OK with the result extra, as when Facebook's activity
        // returns.
        shadowOf(intro).receiveResult(started.intent, Activity.RESULT_OK, data);
    }

    @Test
    public void returningUserWithProfilePhotosGoesToTheMainScreen() throws Exception {
        // An earlier sign-in on another device: the server knows this Facebook user and the religion.
        JsonObject earlier = SignInFixture.call(null, "POST", "/user", "{\"fb_id\":\"fb-2002\",\"fb_token\":\"old\","
                + "\"displayName\":\"Noa Levi\",\"email\":\"fb-2002@example.com\",\"birthday\":\"03/15/1990\","
                + "\"gender\":\"female\",\"mWith\":\"male\",\"howJew\":\"Conservative\"}");
        // Server id of the earlier account; the sign-in must land on this same user.
        String serverId = earlier.getAsJsonObject("payload").get("_id").getAsString();
        FacebookGraphStandIn.addAccount("fb-token-2", facebookProfile("fb-2002", "03/15/1990"));
        String media = NetworkConstants.BASE_URL + "/media/gen/400x400/";
        // Three photos in the Profile Pictures album of this token's account.
        FacebookGraphStandIn.addAlbum("fb-token-2", "alb-1", "Profile Pictures",
                media + "111111.png", media + "222222.png", media + "333333.png");

        facebookSignsIn("fb-token-2", "fb-2002");

        assertNotNull(driver.waitFor(MainVelroTorActivity.class));
        // The server access token the app saved; it is used to read the user back.
        String token = SettingManager.getInstance().getAccesToken();
        assertEquals("Facebook", SettingManager.getInstance().getLoginType());
        JsonObject me = SignInFixture.call(token, "GET", "/users/me", null).getAsJsonObject("payload");
        assertEquals(serverId, me.get("_id").getAsString());
        // The profile album's photos after the first fill the free picture slots.
        assertEquals(media + "222222.png", me.get("prof01").getAsString());
        assertEquals(media + "333333.png", me.get("prof02").getAsString());
        // The locally saved current user has the same server id.
        assertEquals(serverId, SettingManager.getInstance().getCurrentUser().get_id());
    }

    @Test
    public void underAgeBirthdayStopsBeforeTheServerAndSignsOut() throws Exception {
        Calendar seventeen = Calendar.getInstance();
        seventeen.add(Calendar.YEAR, -17);
        // Birthday seventeen years before today in M/D/YYYY; Calendar.MONTH counts from 0, hence
        // the +1.
        String birthday = (seventeen.get(Calendar.MONTH) + 1) + "/" + seventeen.get(Calendar.DAY_OF_MONTH)
                + "/" + seventeen.get(Calendar.YEAR);
        FacebookGraphStandIn.addAccount("fb-token-3", facebookProfile("fb-3003", birthday));

        facebookSignsIn("fb-token-3", "fb-3003");
        // Waits for a showing AlertDialog, the refusal.
        assertTrue(driver.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()));

        AlertDialog sorry = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(sorry.isShowing());
        assertTrue(AppDriver.texts(intro).contains(intro.getString(R.string.too_young_error_message)));
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // No progress dialog may still be showing once the refusal is up.
            assertFalse("the loader is down", d instanceof ProgressDialog && d.isShowing());
        }
        // No server access token was saved.
        assertNull(SettingManager.getInstance().getAccesToken());
        // The server never heard of this user: the Facebook id signs in as a new user now.
        JsonObject later = SignInFixture.call(null, "POST", "/user", "{\"fb_id\":\"fb-3003\",\"fb_token\":\"t\"}");
        // is_new is true: the refused sign-in created no user on the server.
        assertTrue(later.get("is_new").getAsBoolean());

        sorry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the button before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the refusal also clears the Facebook access token, and the welcome screen
        // stays current.
        assertNull(AccessToken.getCurrentAccessToken());
        assertTrue(driver.current() instanceof IntroActivity);
    }
}
