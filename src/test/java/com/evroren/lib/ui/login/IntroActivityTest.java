/*
 * Robolectric test of the welcome screen in a single pass. It checks that the video starts from
 * the app's raw clip resource and that the terms text carries tappable links. It checks that the
 * Facebook info panel toggles and hides itself on tap. It checks that each sign-in button starts
 * its library's activity for a result.
 */
package com.evroren.lib.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.evroren.lib.ui.views.CenterCropVideoView;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.FacebookActivity;
import com.velrotor.ui.AppDriver;
import com.velrotor.ui.R;
import com.velrotor.ui.SignInFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

/** The welcome screen, its clip, terms, Facebook-info panel and both sign-in buttons. */
@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Test
    public void welcomeScreenShowsItsPartsAndStartsBothSignIns() {
        // The servers are reset before the screen starts.
        SignInFixture.freshServers();
        IntroActivity intro = new AppDriver().start(IntroActivity.class, new Intent());

        CenterCropVideoView clip = intro.findViewById(R.id.intro_video);
        // The clip is addressed as an android.resource URI built from the package name and the raw
        // resource id.
        assertEquals("android.resource://" + intro.getPackageName() + "/" + R.raw.clip,
                shadowOf(clip).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(clip).getCurrentVideoState());

        TextView terms = intro.findViewById(R.id.intro_terms_and_conditions);
        assertTrue(terms.getMovementMethod() instanceof LinkMovementMethod);
        // Link movement plus at least one URLSpan makes the terms' links tappable.
        assertTrue(((Spanned) terms.getText()).getSpans(0, terms.length(), URLSpan.class).length > 0);

        View panel = intro.findViewById(R.id.layout_facebook_info);
        int before = panel.getVisibility();
        intro.findViewById(R.id.button_facebook_info).performClick();
        // The expected state is derived from the state before the tap, so the check holds
        // whichever way the panel starts.
        assertEquals(before == View.GONE ? View.VISIBLE : View.GONE, panel.getVisibility());
        // Forced visible so the tap below must hide it.
        panel.setVisibility(View.VISIBLE);
        panel.performClick();
        assertEquals(View.GONE, panel.getVisibility());

        intro.findViewById(R.id.facebook_signup_signin_button).performClick();
        // getNextStartedActivityForResult also removes the request, so the phone button's request
        // is the next one read.
        assertEquals(FacebookActivity.class.getName(),
                shadowOf(intro).getNextStartedActivityForResult().intent.getComponent().getClassName());
        intro.findViewById(R.id.phone_sign_in_button).performClick();
        assertEquals(AccountKitActivity.class.getName(),
                shadowOf(intro).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
