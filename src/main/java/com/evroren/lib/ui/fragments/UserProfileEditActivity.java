/*
 * Hosts UserProfileEditFragment in the edit container and sends both the back and done buttons to
 * its saveData, only when hasInternetConnection returns true. On first creation the fragment is
 * added; after recreation the instance already in the fragment manager is looked up, so clicks
 * reach the fragment on screen. Activity results that carry data are forwarded to the fragment.
 */
package com.evroren.lib.ui.fragments;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.evroren.lib.BaseActivity;
import com.velrotor.ui.R;

public class UserProfileEditActivity extends BaseActivity {

	private UserProfileEditFragment editFragment;
	private ImageView backButton;
	private Button done_button;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_edit);
		setupItems();
		backAction();
		doneButtonAction();
		// This runs after setupItems has created a fresh fragment, so on restore that unused
		// instance is replaced.
		changeContainer(savedInstanceState);
	}

	private void setupItems() {
		editFragment = new UserProfileEditFragment();
		backButton = (ImageView) findViewById(R.id.button_back);
		done_button = (Button) findViewById(R.id.done_button);
	}

	private void changeContainer(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.add(R.id.container_edit, editFragment).commit();
		} else {
			// Without this lookup, saveData would go to a fragment that was never attached.
			editFragment = (UserProfileEditFragment) getFragmentManager().findFragmentById(R.id.container_edit);
		}
	}

	private void backAction() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back does not finish the activity here; it only saves, and only when a
				// connection is reported.
				if (UserProfileEditActivity.this.hasInternetConnection(false)) {
					editFragment.saveData();
				}
			}
		});
	}
	
	private void doneButtonAction() {
		done_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UserProfileEditActivity.this.hasInternetConnection(false)) {
					editFragment.saveData();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results with a null data intent are not forwarded to the fragment.
		if (editFragment != null && data != null) {
			editFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

}
