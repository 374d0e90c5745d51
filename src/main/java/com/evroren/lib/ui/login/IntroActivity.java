/*
 * Entry screen that offers Facebook or phone sign-in over a looping intro video. onCreate renders
 * the terms text as clickable HTML, creates the two login helpers, sets up a toggle for the
 * Facebook info panel, starts the video from a raw resource and wires the sign-in buttons. Results
 * from activities started by the helpers come back through onActivityResult and are passed to both
 * helpers. The video pauses in onPause and starts again in onResume.
 */
package com.evroren.lib.ui.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.evroren.lib.BaseActivity;
import com.evroren.lib.ui.login.center.LoginFacebookCenter;
import com.evroren.lib.ui.login.center.LoginPhoneCenter;
import com.evroren.lib.ui.views.CenterCropVideoView;
import com.evroren.lib.ui.views.JTextView;
import com.velrotor.ui.R;

public class IntroActivity extends BaseActivity {
    /**
     * Both helpers are created in initItems before any listener is set, so the click handlers and
     * onActivityResult can use them without null checks.
     */
    private LoginFacebookCenter loginFacebookCenter;
    private LoginPhoneCenter loginPhoneCenter;
    private CenterCropVideoView introVideo;

    /* =================================================================== *
    /* ++ Default parent method ++
    /* =================================================================== */
    @SuppressLint("StringFormatInvalid")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro_tutorial);
        initItems();

        addFbInfoAction();
        addIntroVideo();
        addOnFbLoginAction();
        addOnPhoneLoginAction();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(introVideo != null)
            introVideo.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so start is called a second time when the
        // screen is first shown.
        if(introVideo != null)
            introVideo.start();
    }

    /* =================================================================== *
    /* ++ Private methods ++
    /* =================================================================== */
    private void initItems() {
        JTextView textViewCondition = (JTextView) findViewById(R.id.intro_terms_and_conditions);
        // The agree-to-terms string is placed into the terms format string and the result is
        // parsed as HTML; the LinkMovementMethod below is what makes its links respond to taps.
        textViewCondition.setText(Html.fromHtml(getString(R.string.terms_and_conditions_text, getString(R.string.AgreeToTerms))));
        textViewCondition.setMovementMethod(LinkMovementMethod.getInstance());
        loginPhoneCenter = new LoginPhoneCenter();
        loginFacebookCenter = new LoginFacebookCenter(this);
    }

    private void addFbInfoAction() {
        final ImageView fbInfo = (ImageView) findViewById(R.id.button_facebook_info);
        final View containerFbInfo = findViewById(R.id.layout_facebook_info);

        containerFbInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the open panel closes it.
                containerFbInfo.setVisibility(View.GONE);
            }
        });

        fbInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The info button switches the panel between shown and gone.
                if(containerFbInfo.getVisibility() == View.GONE) containerFbInfo.setVisibility(View.VISIBLE);
                else containerFbInfo.setVisibility(View.GONE);
            }
        });
    }

    private void addIntroVideo() {
        // An android.resource URI built from the package name and the raw resource id, so the
        // video view plays the bundled clip.
        String introPath = "android.resource://" + getPackageName() + "/" + R.raw.clip;
        introVideo = (CenterCropVideoView) findViewById(R.id.intro_video);
        if (introPath == null || introPath.length() == 0) {
            return;
        }
        Uri uri = Uri.parse(introPath);
        introVideo.setVideoURI(uri);
        introVideo.start();
        // Restarting on completion makes the clip loop for as long as the screen is shown.
        introVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                introVideo.start();
            }
        });
    }

    private void addOnFbLoginAction() {
        Button buttonFbLogin = (Button) findViewById(R.id.facebook_signup_signin_button);
        buttonFbLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loginFacebookCenter.onSigInAction();
            }
        });
    }

    private void addOnPhoneLoginAction() {
        Button buttonPhoneSignIn = (Button) findViewById(R.id.phone_sign_in_button);
        buttonPhoneSignIn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loginPhoneCenter.onSigInAction(IntroActivity.this);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to both helpers in turn, the Facebook one first, and each
        // receives the request and result codes to decide whether it applies.
        loginFacebookCenter.onActivityResult(requestCode, resultCode, data);
        loginPhoneCenter.onActivityResult(this, requestCode, resultCode, data);
    }

    /* =================================================================== *
    /* ++ Default parent method ++
    /* =================================================================== */

    @Override
    public void onBackPressed() {
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

}
