/*
 * Robolectric tests of phone sign-in and the onboarding steps that follow it. phoneSignsIn() taps
 * the phone button and builds AccountKit's login result through a reflected constructor. It
 * returns that result to the welcome screen, which then starts the steps screen for a result. The
 * tests fill each step's fragment, found in the support fragment manager by type, and press its
 * action button. They then check the server's copy of the user, that the pager position survives a
 * recreate, and that leaving the steps cancels cleanly.
 */
package com.evroren.lib.ui.login.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.ui.MainVelroTorActivity;
import com.evroren.lib.ui.SignedIn;
import com.evroren.lib.ui.login.IntroActivity;
import com.evroren.lib.ui.login.steps.LoginStep1Fragment;
import com.evroren.lib.ui.login.steps.LoginStep2Fragment;
import com.evroren.lib.ui.login.steps.LoginStep3Fragment;
import com.evroren.lib.ui.login.steps.LoginStep4Fragment;
import com.evroren.lib.ui.login.steps.LoginStep5Fragment;
import com.evroren.lib.ui.login.steps.LoginStep6Fragment;
import com.evroren.lib.ui.login.steps.LoginStep7Fragment;
import com.evroren.lib.ui.login.steps.LoginStepsActv;
import com.facebook.accountkit.AccessToken;
import com.facebook.accountkit.AccountKitError;
import com.google.gson.JsonObject;
import com.velrotor.ui.AppDriver;
import com.velrotor.ui.R;
import com.velrotor.ui.SignInFixture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.util.Date;

/** Phone sign-in through AccountKit (played at its boundary) and the seven onboarding steps. */
@RunWith(RobolectricTestRunner.class)
public class LoginPhoneCenterTest {

    private AppDriver driver;
    private IntroActivity intro;

    @Before
    public void setUp() {
        SignInFixture.freshServers();
        driver = new AppDriver();
        // Every test starts from the welcome screen on freshly reset servers.
        intro = driver.start(IntroActivity.class, new Intent());
    }

    /** Taps the phone button and answers as AccountKit's activity does after the code is confirmed. */
    private void phoneSignsIn(String accountId) throws Exception {
        intro.findViewById(R.id.phone_sign_in_button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(intro).getNextStartedActivityForResult();
        // Reading the application's queue too consumes the started intent, so the driver does not
        // start AccountKit's screen.
        assertEquals(started.intent, shadowOf(intro.getApplication()).getNextStartedActivity());
        // Token for the given account id with a fixed app id, valid for 3600 seconds.
        AccessToken token = new AccessToken("ak-token-" + accountId, accountId, "100000000000000", 3600, new Date());
        // The result class is found by name and its constructor by parameter types; setAccessible
        // lets newInstance call it.
        Constructor<?> result = Class.forName("com.facebook.accountkit.ui.AccountKitLoginResultImpl").getConstructor(
                AccessToken.class, String.class, String.class, long.class, AccountKitError.class, boolean.class);
        result.setAccessible(true);
        // The result carries the token, two null strings, the 3600-second expiry, no error and
        // false.
        Intent data = new Intent().putExtra("account_kit_log_in_result",
                (Parcelable) result.newInstance(token, null, null, 3600L, null, false));
        shadowOf(intro).receiveResult(started.intent, Activity.RESULT_OK, data);
    }

    /**
     * Returns the first fragment of the given type. A missing one throws an AssertionError naming
     * the step, so it fails as a test failure.
     */
    private static <T extends Fragment> T step(LoginStepsActv steps, Class<T> type) {
        for (Fragment f : steps.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no step " + type.getSimpleName());
    }

    /**
     * Each step moves on with its own view's action button.
     */
    private static void next(Fragment step) {
        step.getView().findViewById(R.id.action).performClick();
    }

    private static void idle() {
        // Runs every task queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newPhoneUserGoesThroughTheSevenStepsToTheMainScreen() throws Exception {
        phoneSignsIn("ak-5005");
        LoginStepsActv steps = driver.waitFor(LoginStepsActv.class);
        assertNotNull(steps);
        // The steps screen's request, kept to hand its result back to the welcome screen at the
        // end.
        ShadowActivity.IntentForResult stepsIntent = shadowOf(intro).getNextStartedActivityForResult();

        ((EditText) step(steps, LoginStep1Fragment.class).getView().findViewById(R.id.input)).setText("maya@example.com");
        next(step(steps, LoginStep1Fragment.class));
        // After step 1, the pager is on item 1.
        assertEquals(1, ((android.support.v4.view.ViewPager) steps.findViewById(R.id.view_pager)).getCurrentItem());
        ((EditText) step(steps, LoginStep2Fragment.class).getView().findViewById(R.id.input)).setText("Maya");
        next(step(steps, LoginStep2Fragment.class));
        ((DatePicker) step(steps, LoginStep3Fragment.class).getView().findViewById(R.id.date_picker)).updateDate(1992, 4, 20);
        next(step(steps, LoginStep3Fragment.class));
        ((ToggleButton) step(steps, LoginStep4Fragment.class).getView().findViewById(R.id.woman_toggle)).setChecked(true);
        next(step(steps, LoginStep4Fragment.class));
        ((ToggleButton) step(steps, LoginStep5Fragment.class).getView().findViewById(R.id.man_toggle)).setChecked(true);
        next(step(steps, LoginStep5Fragment.class));
        // Step 6 is passed without a choice; the server then holds the first entry of the
        // religions array.
        next(step(steps, LoginStep6Fragment.class));

        // Step 7: the camera, played here, saves a photo where the step asked; then crop and upload.
        LoginStep7Fragment photo = step(steps, LoginStep7Fragment.class);
        photo.getView().findViewById(R.id.add_action).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera_btn).performClick();
        // Lets the camera request be started before it is read.
        idle();
        ShadowActivity.IntentForResult camera = shadowOf(steps).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Consumes the camera intent from the application's queue as well, so it is not started.
        shadowOf(steps.getApplication()).getNextStartedActivity();
        // A 600 by 600 bitmap filled with one colour is the camera's photo.
        Bitmap picture = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(30, 136, 229));
        assertNotNull(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // The file behind the step's FileProvider address.
        try (OutputStream out = new FileOutputStream(photo.getTempFilePath())) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // No data intent: the photo is already in the file named by EXTRA_OUTPUT.
        shadowOf(steps).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertTrue(driver.until(SignedIn::cropReady));
        Dialog crop = ShadowDialog.getLatestDialog();
        crop.findViewById(R.id.crop_select_btn).performClick();
        assertTrue("the upload finished", driver.until(() -> !crop.isShowing()));
        next(photo);
        // The last step finishes the steps screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(steps).getResultCode());
        // Android hands the steps screen's result back to the welcome screen.
        shadowOf(intro).receiveResult(stepsIntent.intent, shadowOf(steps).getResultCode(), shadowOf(steps).getResultIntent());

        assertNotNull(driver.waitFor(MainVelroTorActivity.class));
        assertEquals("AccountKit", SettingManager.getInstance().getLoginType());
        JsonObject me = SignInFixture.call(SettingManager.getInstance().getAccesToken(), "GET", "/users/me", null)
                .getAsJsonObject("payload");
        assertEquals("ak-5005", me.get("account_kit_user_id").getAsString());
        assertEquals("maya@example.com", me.get("email").getAsString());
        assertEquals("Maya", me.get("displayName").getAsString());
        assertEquals("5/20/1992", me.get("birthday").getAsString());
        assertEquals("female", me.get("gender").getAsString());
        assertEquals("male", me.get("mWith").getAsString());
        assertEquals(intro.getResources().getStringArray(R.array.religions)[0], me.get("howJew").getAsString());
        assertTrue(me.get("profile_pic_url").getAsString().startsWith("http"));
    }

    @Test
    public void theStepsStillAdvanceAfterTheScreenIsRecreated() throws Exception {
        phoneSignsIn("ak-7007");
        // Idles until the welcome screen has started the steps screen for a result.
        assertTrue(AppDriver.idleUntil(() -> shadowOf(intro).peekNextStartedActivityForResult() != null));
        Intent stepsIntent = shadowOf(intro).getNextStartedActivityForResult().intent;
        // The steps screen the welcome screen asked for, recreated after step 1 as on a rotation.
        ActivityController<LoginStepsActv> controller = AppDriver.build(LoginStepsActv.class, stepsIntent).setup();
        ((EditText) step(controller.get(), LoginStep1Fragment.class).getView().findViewById(R.id.input)).setText("maya@example.com");
        next(step(controller.get(), LoginStep1Fragment.class));
        // Recreation after step 1; the pager must still be on item 1.
        controller.recreate();
        LoginStepsActv steps = controller.get();
        ViewPager pager = steps.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());

        ((EditText) step(steps, LoginStep2Fragment.class).getView().findViewById(R.id.input)).setText("Maya");
        next(step(steps, LoginStep2Fragment.class));
        // The step after the recreation still advances the pager, to item 2.
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void leavingTheStepsTakesTheLoaderDownAndStaysOnTheWelcomeScreen() throws Exception {
        phoneSignsIn("ak-6006");
        LoginStepsActv steps = driver.waitFor(LoginStepsActv.class);
        ShadowActivity.IntentForResult stepsIntent = shadowOf(intro).getNextStartedActivityForResult();
        // Back on the steps screen leaves onboarding.
        steps.onBackPressed();
        // The steps screen's result is handed to the welcome screen as Android does.
        shadowOf(intro).receiveResult(stepsIntent.intent, shadowOf(steps).getResultCode(), shadowOf(steps).getResultIntent());
        // Runs the welcome screen's queued work before the dialogs are checked.
        idle();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse("the loader is down", d instanceof ProgressDialog && d.isShowing());
        }
        // Leaving by back gives RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(steps).getResultCode());
    }
}
