/*
 * Collects a binary choice from two toggle buttons that act as a radio pair and reports it to the
 * step callback. Views are looked up in onViewCreated and listeners are attached in
 * onActivityCreated, so the lookup must run first or the listeners would dereference null fields.
 * Checking either toggle unchecks the other, and the next button's enabled state is recomputed
 * after every change. A click sends "male" or "female" through onUserGenderShow and then asks the
 * host to advance with onNextStep.
 */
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

public class LoginStep5Fragment extends BaseStepFragment {

    private AppCompatButton nextStep;
    private ToggleButton womanToggle;
    private ToggleButton manToggle;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_step_5, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nextStep = view.findViewById(R.id.action);
        womanToggle = view.findViewById(R.id.woman_toggle);
        manToggle = view.findViewById(R.id.man_toggle);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are wired only while the fragment is attached, since they capture views and
        // the callback that belong to this instance.
        if (isAdded()){
            addToggleAction();
            addGoNextStep();
        }
    }

    @Override
    public void registerStepCallback(IStepCallback iStepCallback) {
        this.iStepCallback = iStepCallback;
    }

    /**
     * Checking one toggle calls setChecked(false) on the other, which fires that toggle's listener
     * with isChecked false; that listener leaves its partner alone, so the pair never bounces back
     * and forth.
     */
    private void addToggleAction() {
        manToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) womanToggle.setChecked(false);
                addCheckStatusButton();
            }
        });
        womanToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) manToggle.setChecked(false);
                addCheckStatusButton();
            }
        });
    }

    /**
     * The button is enabled exactly when at least one toggle is on. For example, turning man on
     * unchecks woman and enables the button, and turning man off again leaves both off and
     * disables it.
     */
    private void addCheckStatusButton() {
        if (manToggle.isChecked() || womanToggle.isChecked()){
            if (nextStep != null) nextStep.setEnabled(true);
        }else {
            if (nextStep != null) nextStep.setEnabled(false);
        }
    }

    private void addGoNextStep(){
        nextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iStepCallback != null){
                    String gender;
                    // Any state where the man toggle is off yields "female", including the state
                    // where both toggles are off.
                    if (manToggle.isChecked()){
                        gender = "male";
                    }else {
                        gender = "female";
                    }
                    // The value is stored before onNextStep, so the host already holds it when the
                    // pager moves on.
                    iStepCallback.onUserGenderShow(gender);
                    iStepCallback.onNextStep();
                }
            }
        });
    }


}
