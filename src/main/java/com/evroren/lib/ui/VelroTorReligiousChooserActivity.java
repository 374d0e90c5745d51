/*
 * Lets the user pick an entry from the religions array on a NumberPicker and saves its English
 * form on the current user. The picker listener stores the chosen index in pikerPosition. The next
 * button turns that index into the English string, writes it into SettingManager's current user,
 * then calls updateUser. updateUser sends the change through VelroTorUpdateUserRequestProcessor
 * behind a full-screen loader and, only on an "ok" status, opens MainVelroTorActivity marked as a
 * new user and finishes.
 */
package com.evroren.lib.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import com.evroren.lib.BaseActivity;
import com.evroren.lib.manager.PersistentData;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.model.user.CurrentUserResponse;
import com.evroren.lib.net.VelroTorUpdateUserRequestProcessor;
import com.velrotor.ui.R;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class VelroTorReligiousChooserActivity extends BaseActivity {

	/**
	 * Starts at 0 to match picker.setValue(0), so tapping next without scrolling picks the first
	 * entry.
	 */
	private int pikerPosition = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_religious_selector);
	
		controlPickerChoser();

        Button nextButton = (Button) findViewById(R.id.activity_religous_selector_next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CurrentUser nUser = SettingManager.getInstance().getCurrentUser();
                nUser.setHowJew(PersistentData.getInstance().getEnglishForStatus(VelroTorReligiousChooserActivity.this, R.array.religions, pikerPosition));

                // The local user is updated before the server confirms, so it keeps the new value
                // even if the request fails.
                SettingManager.getInstance().setCurrentUser(nUser);

                updateUser(nUser);
            }
        });
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void controlPickerChoser() {
		
		final String[] choices = getResources().getStringArray(R.array.religions);
		
		NumberPicker picker = (NumberPicker)findViewById(R.id.religious_picker);
		picker.setMinValue(0);
		// Range runs from 0 to the English array length minus 1, so each index maps to an English
		// string for getEnglishForStatus.
		picker.setMaxValue(PersistentData.getInstance().getEnglishStatuses(this, R.array.religions).length - 1);
		picker.setDisplayedValues(choices);
		picker.setValue(0);
		picker.setWrapSelectorWheel(false);
		// Blocking descendant focus keeps the picker's inner text field from taking focus and
		// opening a keyboard.
		picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                pikerPosition = newVal;
            }
        });
	}

	private void enterNextActivity(){
		Intent mainPage = new Intent(VelroTorReligiousChooserActivity.this, MainVelroTorActivity.class);
		mainPage.putExtra("user_is_new", true);
		startActivity(mainPage);
		finish();
		overridePendingTransition(0, R.anim.activity_slide_right);
	}

	public void updateUser(CurrentUser request) {

		showFullScreenLoading(getString(R.string.updating_message));

		getSpiceManager().execute(new VelroTorUpdateUserRequestProcessor(request, this, false), new RequestListener<CurrentUserResponse>() {
            @Override
            public void onRequestFailure( SpiceException arg0 ){
                // On failure the loader is only hidden and the user stays here and can tap next
                // again.
                if (!isFinishing()) {
                    hideFullScreenLoading();
                }
            }

            @Override
            public void onRequestSuccess( CurrentUserResponse result ){
                if (!isFinishing()) {
                    // A null result or a non-"ok" status also leaves the user on this screen.
                    if ((result != null) && (result.getStatus().equals("ok"))) {
                        enterNextActivity();
                    }
                    hideFullScreenLoading();
                }
            }
		});
	}
}
