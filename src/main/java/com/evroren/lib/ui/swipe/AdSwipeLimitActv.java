/*
 * Shows the screen that opens once the swipe limit is reached. It displays a subtitle with the
 * time swipes come back, the two limits, and buttons for going VIP, editing the profile, sharing
 * and closing. onCreate first looks up every view, and each add method then fills in text or
 * attaches a click listener through those fields. The texts come from SwipeLimitControl and from
 * the current user stored in SettingManager.
 */
package com.evroren.lib.ui.swipe;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;

import com.evroren.lib.BaseActivity;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.limit.SwipeLimit;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.ui.buy.ProfileVip;
import com.evroren.lib.ui.fragments.UserProfileEditActivity;
import com.evroren.lib.utils.AppUtils;
import com.velrotor.ui.R;

public class AdSwipeLimitActv extends BaseActivity {

    private AppCompatImageView closeIcon;
    private AppCompatTextView subtitle;
    private AppCompatTextView info;
    private FrameLayout goVipButton;

    private View edit;
    private View share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_swipe_limit_actv);
        // initItems must run first, because each add method after it dereferences a field that
        // initItems assigns.
        initItems();
        addCloseAction();
        addSubTitle();
        addInfo();
        addGoVip();
        addEdit();
        addShare();
    }

    private void initItems() {
        closeIcon = findViewById(R.id.close_icon);
        subtitle = findViewById(R.id.subtitle);
        info = findViewById(R.id.info);
        goVipButton = findViewById(R.id.go_vip);
        edit =  findViewById(R.id.edit);
        share =  findViewById(R.id.share);
    }


    /**
     * add close icon action
     */
    private void addCloseAction() {
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing goes through onBackPressed, which here only defers to the default
                // behaviour.
                onBackPressed();
            }
        });
    }

    /**
     * add sub title message
     */
    private void addSubTitle() {
        CurrentUser user = SettingManager.getInstance().getCurrentUser();
        if (user != null) {
            // The format argument is the other reset rule's time from getComeBackTime, or an empty
            // string when that time cannot be worked out. With no current user, the layout's own
            // subtitle text stays.
            String subtitleString = String.format(getString(R.string.ad_swipe_limit_sub_title),
                                                  SwipeLimitControl.getInstance().getComeBackTime(user));
            subtitle.setText(subtitleString);
        }
    }

    /**
     * add info message
     */
    private void addInfo() {
        CurrentUser user = SettingManager.getInstance().getCurrentUser();
        if (user != null) {
            // The stored limit only decides whether the text is shown; its values are not used.
            // Both numbers are the server rule limits for the user's gender, or 0 where those
            // rules are missing.
            SwipeLimit limit = SettingManager.getInstance().getCurrentSwipes(SettingManager.getInstance().getCurrentUser());
            if (limit != null) {
                String subtitleString = String.format(getString(R.string.ad_swipe_limit_info),
                                                      String.valueOf(SwipeLimitControl.getInstance().getRule01Limit(user)),
                                                      String.valueOf(SwipeLimitControl.getInstance().getRule02Limit(user)));
                // Html.fromHtml renders any markup the info string contains.
                info.setText(Html.fromHtml(subtitleString));
            }
        }
    }


    /**
     * add go vip button action
     */
    private void addGoVip() {
        goVipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AdSwipeLimitActv.this, ProfileVip.class);
                startActivity(intent);
                // Finishing after starting the VIP screen removes this screen from the back stack,
                // so going back from VIP does not return here.
                finish();
            }
        });
    }

    private void addEdit() {
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AdSwipeLimitActv.this, UserProfileEditActivity.class);
                startActivity(i);
                // An enter animation of 0 means the edit screen appears with no animation, while
                // this screen leaves with the slide-left animation.
                overridePendingTransition(0, R.anim.activity_slide_left);
                finish();
            }
        });
    }

    private void addShare() {
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing keeps this screen open, unlike the VIP and edit actions.
                AppUtils.getInstance().shareAction(AdSwipeLimitActv.this, getResources().getString(R.string.velrotor_on_android_text));
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
