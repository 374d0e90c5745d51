/*
 * Checks, under Robolectric, what tapping ReferralScreen's share control does for a signed-in
 * user. It expects a chooser intent whose shared text holds the link built from the base URL and
 * the account id, and expects the screen to be finishing afterwards.
 */
package com.evroren.lib.ui.referral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.ui.SignedIn;
import com.velrotor.ui.AppDriver;
import com.velrotor.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReferralScreenTest {

    /** Share asks the server for the user's referral link and shares a text holding it. */
    @Test
    public void shareSendsTheServersLink() throws Exception {
        SignedIn dana = SignedIn.user();
        ReferralScreen screen = new AppDriver().start(ReferralScreen.class, new Intent());

        screen.findViewById(R.id.referral_share).performClick();

        // The share intent is nested inside the chooser as EXTRA_INTENT, so the text sits two
        // levels down.
        Intent chooser = SignedIn.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // Passing the text as the assertion message prints the whole shared text when the link is
        // missing from it.
        assertTrue(text, text.contains(NetworkConstants.BASE_URL + "/r/" + dana.account.id));
        assertTrue(screen.isFinishing());
    }
}
