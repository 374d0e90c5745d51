package com.evroren.lib.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evroren.lib.ui.MainVelroTorActivity;
import com.evroren.lib.ui.SignedIn;
import com.evroren.lib.ui.discovery.DiscoveryActv;
import com.velrotor.ui.AppDriver;
import com.velrotor.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /** J29: a preference changed from Settings is saved on the server when Settings is left. */
    @Test
    public void preferencesAreSavedOnLeave() throws Exception {
        SignedIn dana = SignedIn.user("mWith", "male");
        AppDriver driver = new AppDriver();
        MainVelroTorActivity main = SignedIn.openSettings(driver);

        main.findViewById(R.id.settings_discovery_settings_button).performClick();
        DiscoveryActv discovery = driver.start(DiscoveryActv.class, SignedIn.nextStarted());
        discovery.findViewById(R.id.settings_female_toggle_button).performClick();
        discovery.onBackPressed();
        assertEquals("male", dana.me().get("mWith").asText());

        main.findViewById(R.id.flGotoFeedFromSettings).performClick();
        assertTrue(dana.serverShows("mWith", "female"));
    }
}
