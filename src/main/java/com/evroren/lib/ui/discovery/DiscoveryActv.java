/*
 * onCreate inflates the layout and then runs setupItems before every add*Part call. setupItems
 * resolves the views, converts the distance cap for metric users and loads
 * SettingsFragment.currentUser when it is still null, and each later step dereferences that shared
 * static user. Filter edits other than profile sharing set the feed users type to -1 through
 * SettingManager. The user holds distances in miles while the seek bar works in the chosen unit,
 * so each read and write converts by 1.6.
 */
package com.evroren.lib.ui.discovery;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.evroren.lib.BaseActivity;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.services.analitycs.AnalyticsTrackers;
import com.evroren.lib.ui.fragments.SettingsFragment;
import com.evroren.lib.ui.views.JTextView;
import com.evroren.lib.ui.views.seekbar.RangeSeekBar;
import com.evroren.lib.ui.views.seekbar.TextThumbSeekBar;
import com.evroren.lib.utils.AppUtils;
import com.velrotor.ui.R;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Discovery filter screen covering gender sought, maximum distance, age range, denominations and
 * profile sharing. Edits are written straight into SettingsFragment.currentUser. Denominations are
 * collected, and the user stored through SettingManager, in onPause and onDestroy.
 */
public class DiscoveryActv extends BaseActivity {

    private boolean isMetricSystem;
    private ToggleButton maleToggle;
    private ToggleButton femaleToggle;
    private JTextView distanceLabel;
    private SwitchButton distanceSwitch;
    private TextThumbSeekBar distanceSeekBar;
    private SwitchButton shareProfileSwitch;

    /**
     * Seek bar maximum: it starts at 400 and setupItems rescales it to (int)(400 × 1.6) = 640 in
     * metric mode, so after setup it is in the display unit.
     */
    private int MAX_DISTANCE_MILES = 400;
    /**
     * Miles-to-kilometres factor: progress is multiplied by it to show a value and divided by it
     * to store one.
     */
    private float MILES_KM_COEF = 1.6f;
    private LinearLayout containerDenominations;
    /**
     * Keyed by the English name from getEnglishFor, so the string built in saveCurrentUser uses
     * those names whatever labels are displayed.
     */
    private HashMap<String, CompoundButton> denominationsOptionsMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.discovery_actv);

        setupItems();

        addToggleAction();
        addDistancePart();
        addAgePart();
        addDenominationPart();
        addShareProfilePart();
        backAction();
    }

    private void setupItems()
    {
        isMetricSystem = AppUtils.getInstance().getUserMetricSystem(getApplicationContext()) == AppUtils.UNIT_METRIC;
        if(isMetricSystem == true)
            MAX_DISTANCE_MILES = (int)(MAX_DISTANCE_MILES * MILES_KM_COEF);

        maleToggle = (ToggleButton)findViewById(R.id.settings_male_toggle_button);
        femaleToggle = (ToggleButton)findViewById(R.id.settings_female_toggle_button);
        distanceLabel = (JTextView)findViewById(R.id.distance_label);
        distanceSwitch = (SwitchButton)findViewById(R.id.settings_distance_seekbar_switch);
        distanceSwitch.setBackColorRes(R.drawable.switch_button_selector);
        distanceSwitch.setThumbColor(new ColorStateList(
                new int[][] {
                        new int[] { android.R.attr.state_pressed }
                }, new int[] { Color.WHITE} ) );
        distanceSeekBar = (TextThumbSeekBar)findViewById(R.id.settings_distance_seekbar);
        containerDenominations = (LinearLayout)findViewById(R.id.denomination_filter_container);

        denominationsOptionsMap = new HashMap<>();

//..check share profile
        shareProfileSwitch = (SwitchButton)findViewById(R.id.settings_share_profile);
        shareProfileSwitch.setBackColorRes(R.drawable.switch_button_selector);
        shareProfileSwitch.setThumbColor(new ColorStateList(
                new int[][] {
                        new int[] { android.R.attr.state_pressed }
                }, new int[] { Color.WHITE} ) );
        // Reuses a user already loaded into the static field; otherwise it is loaded here, and
        // every later step of onCreate relies on this assignment.
        if (SettingsFragment.currentUser != null) {
            shareProfileSwitch.setChecked(SettingsFragment.currentUser.isSharingAllowed());
        } else {
            SettingsFragment.currentUser = SettingManager.getInstance().getCurrentUser();
            shareProfileSwitch.setChecked(SettingsFragment.currentUser.isSharingAllowed());
        }
    }

    private void addToggleAction() {

        String val = SettingsFragment.currentUser.getmWith();
        if(val != null)
            val = val.toLowerCase();
        // Matching is case-insensitive: "female" checks the female toggle, any other non-null
        // value checks male, and null leaves both unchecked.
        if(val != null && val.equals("female")){
            femaleToggle.setChecked(true);
        }else if(val != null){
            maleToggle.setChecked(true);
        }

        // The listeners are attached after the initial state is set, so restoring it neither
        // writes mWith nor resets the feed type.
        maleToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only the turn-on event acts. The setChecked(false) on the other toggle fires its
                // listener with false, which does nothing, so the pair stays exclusive without
                // looping. Turning the checked toggle off leaves both off and mWith unchanged.
                if (b) {
                    femaleToggle.setChecked(false);
                    SettingsFragment.currentUser.setmWith("male");
                    SettingManager.getInstance().setCurrentFeedUsersType(-1);
                }
            }
        });

        femaleToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                if (isChecked) {
                    maleToggle.setChecked(false);
                    SettingsFragment.currentUser.setmWith("female");
                    SettingManager.getInstance().setCurrentFeedUsersType(-1);
                }
            }
        });
}

    private void addDistancePart()
    {
        distanceLabel.setText(getResources().getString(R.string.Distance) +
                " ("+ getResources().getString(isMetricSystem ? R.string.Km : R.string.Miles) +"):");
        distanceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Only the released value is stored, not each drag step; in metric mode it is
            // truncated, e.g. 100 km → (int)(100 / 1.6) = 62 miles.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                SettingManager.getInstance().setCurrentFeedUsersType(-1);
                int progress = seekBar.getProgress();

                if(isMetricSystem == true)
                    progress = ((int) (progress / MILES_KM_COEF));

                SettingsFragment.currentUser.setDistance(Integer.toString(progress));
                SettingsFragment.currentUser.setDistance_filter(Integer.toString(progress));
            }
        });

        // Max and enabled state are set before the stored value is restored, so setProgress is
        // bounded by the unit-correct maximum.
        distanceSeekBar.setMax(MAX_DISTANCE_MILES);
        distanceSeekBar.setEnabled(distanceSwitch.isChecked());

        if(SettingsFragment.currentUser.isDistanceEnabled())
        {
            // Shows the stored miles in the display unit, e.g. 62 miles × 1.6 = 99.2 → 99 km;
            // negative values show as 0.
            int progress = SettingsFragment.currentUser.getDistanceInt();
            if(isMetricSystem == true)
                progress = (int)(progress * MILES_KM_COEF);

            progress = Math.round(progress);

            distanceSeekBar.setProgress(progress > 0 ? progress : 0);
        }

        distanceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                SettingManager.getInstance().setCurrentFeedUsersType(-1);
                distanceSeekBar.setEnabled(buttonView.isChecked());
                // Switching off stores the literal "off" in distance and leaves distance_filter as
                // it was. Switching on rounds instead of truncating: 100 km → Math.round(62.5) =
                // 63 miles.
                if (!isChecked){
                    SettingsFragment.currentUser.setDistance("off");
                }else{
                    int distance = Math.round(distanceSeekBar.getProgress());
                    if(isMetricSystem == true)
                        distance = Math.round(distanceSeekBar.getProgress() / MILES_KM_COEF);

                    SettingsFragment.currentUser.setDistance(String.valueOf(distance));
                    SettingsFragment.currentUser.setDistance_filter(String.valueOf(distance));
                }
            }
        });

        // The listener is already attached, and a CompoundButton notifies it when setChecked
        // changes the state. In that case the listener enables the seek bar, writes the distance
        // back from the restored progress and resets the feed type.
        distanceSwitch.setChecked(SettingsFragment.currentUser.isDistanceEnabled());
    }

    private void addAgePart()
    {
        LinearLayout ageContainer = (LinearLayout)findViewById(R.id.settings_age_views_container);

        // The selectable age range is fixed at 18 to 60.
        RangeSeekBar<Integer> seekBar = new RangeSeekBar<Integer>(18, 60, this);
        LinearLayout.LayoutParams seekBatLayotParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        seekBar.setLayoutParams(seekBatLayotParams);
        // With notify-while-dragging the listener fires during drags, so the age fields and the
        // feed type update continuously, not only on release.
        seekBar.setNotifyWhileDragging(true);

        seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                SettingManager.getInstance().setCurrentFeedUsersType(-1);
                SettingsFragment.currentUser.setAge_from(Integer.toString(minValue));
                SettingsFragment.currentUser.setAge_to(Integer.toString(maxValue));
            }
        });

        // set selected values
        seekBar.setSelectedMinValue(SettingsFragment.currentUser.getAgeFromValue());
        seekBar.setSelectedMaxValue(SettingsFragment.currentUser.getAgeToValue());

        ageContainer.addView(seekBar);
    }

    private void addDenominationPart()
    {
        // statuses holds the display labels and englishStatuses the matching English names by
        // index; the loop relies on both arrays having the same length and order.
        String[] statuses = getResources().getStringArray(R.array.religions);
        String[] englishStatuses = AppUtils.getInstance().getEnglishFor(this, R.array.religions);
        // An empty or blank list counts as all selected: it is replaced by every English name
        // joined with commas, so every switch starts on.
        if (TextUtils.isEmpty((SettingsFragment.currentUser.getDenomination().trim()))) {
            SettingsFragment.currentUser.setDenomination(TextUtils.join(",", englishStatuses));
        }

        // A switch starts on only when a comma-separated token equals its English name exactly.
        List<String> activeFilters = Arrays.asList(SettingsFragment.currentUser.getDenomination().split(","));

        // Clearing first keeps a rerun from duplicating rows; map entries with the same key are
        // overwritten.
        containerDenominations.removeAllViews();

        for (int i=0; i<statuses.length; i++) {
            View v = LayoutInflater.from(this).inflate(R.layout.filter_row, null);
            JTextView txt = (JTextView) v.findViewById(R.id.religion_name);
            txt.setText(statuses[i]);
            SwitchButton checkBtn = (SwitchButton) v.findViewById(R.id.switch_religion);
            checkBtn.setBackColorRes(R.drawable.switch_button_selector);
            checkBtn.setThumbColor(new ColorStateList(
                    new int[][] {
                            new int[] { android.R.attr.state_pressed }
                    }, new int[] { Color.WHITE} ) );
            denominationsOptionsMap.put(englishStatuses[i], checkBtn);
            checkBtn.setChecked(activeFilters.contains(englishStatuses[i]));
            // The switch only resets the feed type; its state is read back from
            // denominationsOptionsMap when the user is saved.
            checkBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SettingManager.getInstance().setCurrentFeedUsersType(-1);
                }
            });
            containerDenominations.addView(v);
            // A divider follows every row, including the last.
            addDivider(containerDenominations);
        }
    }

    protected void addDivider(LinearLayout container){
        // Full-width, 1-pixel-high line drawn with the divider drawable.
        View v = new View(this);
        RelativeLayout.LayoutParams viewLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        v.setLayoutParams(viewLp);
        v.setBackgroundResource(R.drawable.filter_list_divider);
        container.addView(v);
    }

    private void addShareProfilePart()
    {
        // Attached after setupItems set the stored state, so restoring it sends no analytics
        // event. Each change stores 1 or 0 and sends one event, and it does not reset the feed
        // type.
        shareProfileSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsFragment.currentUser.setAllow_sharing(isChecked ? 1 : 0);
                String action = isChecked ? "user turned on share profile" : "user turned off share profile";
                AnalyticsTrackers.getInstance().gaEvent("user", action);
            }
        });
    }

    /**
     * Rebuilds the denomination string from the switches' current states and hands the whole
     * shared user to SettingManager; the listeners have already written the other fields.
     */
    private void saveCurrentUser()
    {
        ArrayList<String> options = AppUtils.getInstance().getCheckedOptions(denominationsOptionsMap);
        // If nothing is checked, the join yields an empty string, which addDenominationPart reads
        // as all selected the next time the screen opens.
        SettingsFragment.currentUser.setDenomination(TextUtils.join(",", options));

        SettingManager.getInstance().setCurrentUser(SettingsFragment.currentUser);
    }

    private void backAction(){
        ImageView back = (ImageView)findViewById(R.id.button_back);
        // Routes the back image through onBackPressed, so it gets the same exit without animation.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Zero for both resources turns off the exit transition animation.
        overridePendingTransition(0,0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving here covers leaving the screen. onDestroy saves again afterwards, writing the
        // same state unless something changed in between.
        saveCurrentUser();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        saveCurrentUser();
    }
}
