/*
 * Serves as the base screen for lists of switch rows that edit the current user's settings.
 * onCreate loads the filter layout and binds user to the static SettingsFragment.currentUser. It
 * then sets the title from getTitleText and lets the subclass build rows in initData, using
 * ReligionHolder rows and addDivider. Back, from either the on-screen button or the system key,
 * sends the whole user to the server and finishes at once without waiting. A successful "ok"
 * response then copies the returned push settings into the shared user. saveAllSettings runs on
 * every pause.
 */
package com.evroren.lib.ui;

import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.evroren.lib.BaseActivity;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.model.user.CurrentUserResponse;
import com.evroren.lib.net.VelroTorUpdateUserRequestProcessor;
import com.evroren.lib.ui.fragments.SettingsFragment;
import com.evroren.lib.ui.views.JTextView;
import com.velrotor.ui.R;
import com.kyleduo.switchbutton.SwitchButton;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public abstract class SettingsOptionsActivity extends BaseActivity {

    protected LinearLayout container;
    protected String[] statuses;
    protected String[] englishStatuses;
    protected CurrentUser user;
    private AppCompatImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        // user is the same object as SettingsFragment.currentUser, so subclass edits change the
        // shared user. When none is set, SettingManager's current user becomes the shared user.
        if (SettingsFragment.currentUser == null) {
            SettingsFragment.currentUser = SettingManager.getInstance().getCurrentUser();
        }
        user = SettingsFragment.currentUser;
        back = (AppCompatImageView) findViewById(R.id.button_back);
        container = (LinearLayout) findViewById(R.id.container);
        JTextView title = (JTextView) findViewById(R.id.options_screen_title);
        title.setText(getTitleText());
        // Runs after container and user are assigned, because subclasses read both while building
        // rows.
        initData();
        goBack();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, including the one that follows finish in onBackPressed.
        saveAllSettings();
    }

    private void goBack() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The request is only started here; finish below runs immediately, so the listener may
        // fire after this screen is gone.
        getSpiceManager().execute(new VelroTorUpdateUserRequestProcessor(user, SettingsOptionsActivity.this, false), new RequestListener<CurrentUserResponse>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }

            @Override
            public void onRequestSuccess(CurrentUserResponse currentUserResponse) {
                // Only the exact lowercase status "ok" copies settings back.
                if (currentUserResponse != null && currentUserResponse.getStatus().equals("ok")) {
                    // Any exception while reading the payload is caught and printed, leaving the
                    // shared user's push settings as the subclass left them.
                    try {
                        SettingsFragment.currentUser.setPush_settings(currentUserResponse.getPayload().getPush_settings());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        this.finish();
    }

    protected void addDivider(LinearLayout container) {
        View v = new View(SettingsOptionsActivity.this);
        // Gives a full-width divider one pixel high.
        RelativeLayout.LayoutParams vl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        v.setLayoutParams(vl);
        v.setBackgroundResource(R.drawable.filter_list_divider);
        container.addView(v);
    }

    protected abstract String getTitleText();
    protected abstract void saveAllSettings();
    protected abstract void initItemWithData(ReligionHolder holder, int position);
    protected abstract void initData();

    /**
     * Holds one row's label and switch so subclasses can bind them in initItemWithData.
     */
    public static class ReligionHolder {
        public JTextView name;
        public SwitchButton switchButton;
    }
}
