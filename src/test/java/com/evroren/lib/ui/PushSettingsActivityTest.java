package com.evroren.lib.ui;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.velrotor.ui.AppDriver;
import com.velrotor.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushSettingsActivityTest {

    /** A push option switched off in Settings is sent to the server on back. */
    @Test
    public void switchedOptionIsSavedOnBack() throws Exception {
        SignedIn dana = SignedIn.user();
        AppDriver driver = new AppDriver();
        MainVelroTorActivity main = SignedIn.openSettings(driver);

        main.findViewById(R.id.settings_push_notifications_button).performClick();
        PushSettingsActivity push = driver.start(PushSettingsActivity.class, SignedIn.nextStarted());
        // Rows follow PushSettings.PUSH_SETTINGS_KEYS, each with a divider after it: paid first.
        ViewGroup rows = push.findViewById(R.id.container);
        rows.getChildAt(0).findViewById(R.id.switch_religion).performClick();
        push.findViewById(R.id.button_back).performClick();

        assertTrue(push.isFinishing());
        assertTrue(dana.serverShows("push_settings.paid", "0"));
        assertTrue(dana.serverShows("push_settings.swipe_limit", "1"));
    }
}
