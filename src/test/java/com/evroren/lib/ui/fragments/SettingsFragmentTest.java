/*
 * Two tests open the main screen on Settings through SignedIn.openSettings. The first changes the
 * wanted gender in discovery and checks that the server keeps the old value until Settings itself
 * is left. The second taps rows through tapRow and inspects the intents they start.
 */
package com.evroren.lib.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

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

    /** A preference changed from Settings is saved on the server when Settings is left. */
    @Test
    public void preferencesAreSavedOnLeave() throws Exception {
        // Dana starts out wanting men, so tapping the female toggle is a real change.
        SignedIn dana = SignedIn.user("mWith", "male");
        AppDriver driver = new AppDriver();
        MainVelroTorActivity main = SignedIn.openSettings(driver);

        main.findViewById(R.id.settings_discovery_settings_button).performClick();
        // nextStarted supplies the intent that the discovery button started, and driver.start runs
        // it as its own screen.
        DiscoveryActv discovery = driver.start(DiscoveryActv.class, SignedIn.nextStarted());
        discovery.findViewById(R.id.settings_female_toggle_button).performClick();
        discovery.onBackPressed();
        // Leaving discovery alone does not reach the server: mWith still reads male here.
        assertEquals("male", dana.me().get("mWith").asText());

        main.findViewById(R.id.flGotoFeedFromSettings).performClick();
        // Leaving Settings for the feed is what saves the change, and serverShows confirms it.
        assertTrue(dana.serverShows("mWith", "female"));
    }

    /** The intent that tapping a row's button starts. */
    private static Intent tapRow(MainVelroTorActivity main, int row) {
        // Every row has its own settings_options_button, so the button is searched for inside the
        // given row.
        main.findViewById(row).findViewById(R.id.settings_options_button).performClick();
        return SignedIn.nextStarted();
    }

    /** Help and privacy open their pages, contact writes to support, and a VIP user shares the app. */
    @Test
    public void helpPrivacyContactAndShareRows() throws Exception {
        // Only a VIP user gets the share row, which is checked as visible below.
        SignedIn.user().makeVip();
        MainVelroTorActivity main = SignedIn.openSettings(new AppDriver());

        Intent help = tapRow(main, R.id.settings_help_button);
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals(main.getString(R.string.help_url), help.getDataString());
        assertEquals(main.getString(R.string.privacy_url), tapRow(main, R.id.settings_privacy_button).getDataString());

        // The contact row starts an intent that carries the mail intent in EXTRA_INTENT, and the
        // test inspects the mail intent.
        Intent mail = tapRow(main, R.id.settings_contact_button).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(main.getString(R.string.support_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        assertEquals(View.VISIBLE, main.findViewById(R.id.settings_share_with_friends).getVisibility());
        // Sharing wraps its send intent the same way, and only the text carried by the inner
        // intent is compared.
        Intent share = tapRow(main, R.id.settings_share_with_friends).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(main.getString(R.string.velrotor_on_android_text), share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
