package com.evroren.lib.ui.login.steps;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.evroren.lib.ui.login.callback.IStepCallback;
import com.evroren.lib.ui.login.steps.base.BaseStepFragment;
import com.velrotor.ui.R;

/**
 * Signup step for gender: two toggles act as one exclusive choice, Next is enabled only while one
 * of them is checked, and pressing it reports "male" or "female" to the IStepCallback followed by
 * onNextStep.
 */
public class LoginStep4Fragment extends BaseStepFragment {

    private AppCompatButton nextStep;
    /**
     * Checking this toggle unchecks the woman toggle, and the reverse.
     */
    private ToggleButton manToggle;
    private ToggleButton womanToggle;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_step_4, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        nextStep = (AppCompatButton)view.findViewById(R.id.action);
        womanToggle = (ToggleButton)view.findViewById(R.id.woman_toggle);
        manToggle = (ToggleButton)view.findViewById(R.id.man_toggle);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(isAdded()) {
            addToggleAction();
            addGoNextStep();
        }
    }

    @Override
    public void registerStepCallback(IStepCallback iStepCallback) {
        this.iStepCallback = iStepCallback;
    }

    /**
     * setChecked(false) on the other toggle fires its listener too, so the button state is
     * recomputed again; unchecking the only checked toggle leaves neither checked and disables
     * Next.
     */
    private void addToggleAction() {
        manToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    womanToggle.setChecked(false);
                }
                addCheckStatusButton();
            }
        });
        womanToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    manToggle.setChecked(false);
                }
                addCheckStatusButton();
            }
        });
    }

    /**
     * Reads both toggles each time rather than relying on which one changed.
     */
    private void addCheckStatusButton() {
        if(manToggle.isChecked() || womanToggle.isChecked()) {
            if(nextStep != null) {
                nextStep.setEnabled(true);
            }
        }
        else {
            if(nextStep != null) {
                nextStep.setEnabled(false);
            }
        }
    }

    private void addGoNextStep() {
        nextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a registered callback the click does nothing.
                if(iStepCallback != null) {
                    String gender;
                    // Only a checked man toggle gives "male"; every other state gives "female".
                    if(manToggle.isChecked()) {
                        gender = "male";
                    }
                    else {
                        gender = "female";
                    }
                    // Gender is delivered before onNextStep, so the receiver has it when the next
                    // step starts.
                    iStepCallback.onUserGender(gender);
                    iStepCallback.onNextStep();
                }
            }
        });
    }
}
