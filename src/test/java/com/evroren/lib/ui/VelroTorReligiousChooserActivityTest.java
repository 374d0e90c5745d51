/*
 * Runs the religion chooser end to end against the test server. A freshly signed-in user with a
 * stored profile turns the picker to an entry and taps next. The chosen string must then reach
 * three places: the server's user record, the cached current user in SettingManager, and the main
 * screen. That screen must be started flagged as a new user and go on to the tutorial.
 */
package com.evroren.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.NumberPicker;

import com.evroren.lib.manager.SettingManager;
import com.velrotor.stubs.VelrotorServer;
import com.velrotor.ui.AppDriver;
import com.velrotor.ui.R;
import com.velrotor.ui.SignInFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** A new user picks a religion, the server stores it, and the main screen opens the tutorial. */
@RunWith(RobolectricTestRunner.class)
public class VelroTorReligiousChooserActivityTest {

    @Test
    public void pickedReligionIsSavedAndTheNewUserGetsTheTutorial() throws Exception {
        // Starts from fresh servers, so the account created below is the one the chooser saves to.
        SignInFixture.freshServers();
        Map<String, Object> profile = new HashMap<>();
        profile.put("displayName", "Avi");
        profile.put("birthday", "07/02/1988");
        profile.put("gender", "male");
        profile.put("mWith", "female");
        VelrotorServer.Account account = SignInFixture.signedIn(profile);

        AppDriver driver = new AppDriver();
        VelroTorReligiousChooserActivity chooser = driver.start(VelroTorReligiousChooserActivity.class, new Intent());
        NumberPicker picker = chooser.findViewById(R.id.religious_picker);
        String[] shown = chooser.getResources().getStringArray(R.array.religions);
        // The picker holds one index per entry of the religions array, from 0 to length - 1. With
        // five entries the maximum would be 4.
        assertEquals(shown.length - 1, picker.getMaxValue());
        // The user turns the wheel to the third entry.
        picker.setValue(2);
        // NumberPicker.setValue does not notify its change listener, so the listener is called by
        // hand, as a turn of the wheel from index 0 to 2 would call it.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 0, 2);
        chooser.findViewById(R.id.activity_religous_selector_next_button).performClick();

        MainVelroTorActivity main = driver.waitFor(MainVelroTorActivity.class);
        assertNotNull(main);
        assertTrue(main.getIntent().getBooleanExtra("user_is_new", false));
        // The server stores the shown string itself, shown[2], not its index; the cached user must
        // hold the same string.
        assertEquals(shown[2], SignInFixture.call(account.token, "GET", "/users/me", null)
                .getAsJsonObject("payload").get("howJew").getAsString());
        assertEquals(shown[2], SettingManager.getInstance().getCurrentUser().getHowJew());
        assertNotNull(driver.waitFor(TutorialActivity.class));
    }
}
