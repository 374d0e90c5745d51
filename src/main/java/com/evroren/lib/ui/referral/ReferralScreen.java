/*
 * Shows a referral prompt and, when share is tapped, fetches a referral link from the server, then
 * passes a formatted message to AppUtils.shareAction. onCreate binds the views, sizes the window
 * and then wires the message, share and close actions. The pending request is kept in a field so
 * that onDestroy can hand it to stopTask if the screen closes before the response arrives.
 */
package com.evroren.lib.ui.referral;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evroren.lib.BaseActivity;
import com.evroren.lib.model.referral.ReferralResponse;
import com.evroren.lib.net.server.AppRequestManager;
import com.evroren.lib.net.server.request.GetReferralLinkRequest;
import com.evroren.lib.ui.views.load.AppLoadUtil;
import com.evroren.lib.utils.AppUtils;
import com.velrotor.ui.R;

public class ReferralScreen extends BaseActivity {

    @BindView(R.id.referral_message)
    AppCompatTextView referralMessage;
    @BindView(R.id.referral_share)
    AppCompatButton referralShare;


    /**
     * Holds the most recent link request and stays null until share is first tapped. Each tap
     * replaces it, so onDestroy only passes the last request started to stopTask.
     */
    private GetReferralLinkRequest getReferralLinkRequest;

    /**
     * open intent with ReferralScreen screen
     *
     * @param context: from which screen context open activity
     */
    public static void openScreen(@Nullable Activity context) {
        // A null activity is ignored, so callers need no check of their own.
        if (context != null) {
            Intent intent = new Intent(context, ReferralScreen.class);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.referral_screen);
        // Binding must come after setContentView so the annotated views exist; addMessage and
        // addShareAction below dereference them.
        ButterKnife.bind(this);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The window spans the full width but is only as tall as its content.
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        addMessage();
        addShareAction();
        addCloseAction();
    }

    /**
     * add info about referral screen info
     */
    private void addMessage() {
        // The referral_info string takes the app name as its format argument. fromHtml turns any
        // markup it holds into styled text.
        String message = String.format(getString(R.string.referral_info), getString(R.string.app_name));
        referralMessage.setText(AppUtils.fromHtml(message));
    }

    /**
     * add share action
     */
    private void addShareAction() {
        referralShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                addGetReferralLink();
            }
        });
    }

    /**
     * make server call to get referral link
     */
    private void addGetReferralLink() {
        // The progress dialog is shown before the request starts and is hidden in both the success
        // and the error listener.
        AppLoadUtil.getInstance().showProgressDialog(getString(R.string.loading));
        getReferralLinkRequest = new GetReferralLinkRequest(
                new Response.Listener<ReferralResponse>() {
                    @Override
                    public void onResponse(ReferralResponse response) {
                        AppLoadUtil.getInstance().hideProgressDialog();
                            // The share text is referral_share_message, filled with the app name
                            // and the payload converted through String.valueOf.
                            String message = String.format(getString(R.string.referral_share_message),
                                                           getString(R.string.app_name), String.valueOf
                                                                   (response.getPayload()));
                            //share action
                            AppUtils.getInstance().shareAction(ReferralScreen.this, message);
                        // The screen closes only after a successful response; on error it stays
                        // open so the user can tap share again.
                        finish();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only the progress dialog is dismissed here; no message is shown on
                        // error.
                        AppLoadUtil.getInstance().hideProgressDialog();
                    }
                }
        );
        AppRequestManager.getInstance().startTask(getReferralLinkRequest);
    }

    /**
     * add close screen action
     */
    private void addCloseAction() {
        // The close button is looked up directly with findViewById, not through a bound field.
        AppCompatButton tvNotNow = findViewById(R.id.referral_close);
        tvNotNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        //stop referral task if is needed
        AppRequestManager.getInstance().stopTask(getReferralLinkRequest);
    }
}
