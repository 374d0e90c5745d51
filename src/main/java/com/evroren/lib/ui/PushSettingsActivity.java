/*
 * Lists push-notification toggles on the shared settings-options screen. initData inflates one
 * filter row per label in the push options array, styles its switch, binds it through
 * initItemWithData and adds a divider after it. Binding looks up the key for the row's index in
 * PushSettings.PUSH_SETTINGS_KEYS and mirrors each toggle into the shared user's push settings.
 * The base class sends that user on back press, so saveAllSettings has nothing to do.
 */
package com.evroren.lib.ui;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;

import com.evroren.lib.model.user.PushSettings;
import com.evroren.lib.ui.views.JTextView;
import com.evroren.lib.utils.AppUtils;
import com.velrotor.ui.R;
import com.kyleduo.switchbutton.SwitchButton;

public class PushSettingsActivity extends SettingsOptionsActivity {

    @Override
    protected String getTitleText() {
        return getString(R.string.PushNotifications);
    }

    @Override
    protected void saveAllSettings() {
        //No additional settings for saving.
    }

    @Override
    protected void initItemWithData(final ReligionHolder holder, int position) {
        // The row position indexes the key array, so labels and keys must be in the same order; a
        // key other than these two leaves the switch without a state or a listener.
        switch (PushSettings.PUSH_SETTINGS_KEYS[position]) {
            case "swipe_limit":
                // The state is set before the listener is attached, so setting it does not write
                // back into the settings.
                holder.switchButton.setCheckedImmediately(user.getPush_settings().isSwipeLimitOn());
                holder.switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Changes only the in-memory shared user; the base class sends it to the
                        // server on back.
                        user.getPush_settings().switchLimit(isChecked);
                    }
                });
                break;
            case "paid":
                holder.switchButton.setCheckedImmediately(user.getPush_settings().isPaidOn());
                holder.switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        user.getPush_settings().switchPaid(isChecked);
                    }
                });
                break;
        }
    }

    @Override
    protected void initData() {
        statuses = getResources().getStringArray(R.array.items_push_notification_options);
        englishStatuses = AppUtils.getInstance().getEnglishFor(this,R.array.religions);

        // A missing or empty label array produces no rows.
        if (statuses != null && statuses.length > 0) {
            for (int i = 0; i < statuses.length; i ++) {
                View rowView = LayoutInflater.from(this).inflate(R.layout.filter_row, container, false);
                ReligionHolder holder = new ReligionHolder();
                holder.name = (JTextView) rowView.findViewById(R.id.religion_name);
                holder.name.setText(statuses[i]);
                holder.switchButton = (SwitchButton) rowView.findViewById(R.id.switch_religion);
                holder.switchButton.setBackColorRes(R.drawable.switch_button_selector);
                holder.switchButton.setThumbColor(new ColorStateList(new int[][]{new int[]{android.R.attr.state_pressed}}, new int[]{Color.WHITE}));
                //Filling data to list.
                initItemWithData(holder, i);
                container.addView(rowView);
                // A divider follows every row, including the last one.
                addDivider(container);
            }
        }
    }
}
