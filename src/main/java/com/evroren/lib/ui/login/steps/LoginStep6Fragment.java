/*
 * Lets the user pick one entry from the R.array.religions labels in a number picker and reports it
 * as a string. The picker's index is mirrored into the position field by a change listener. On
 * click, that index is turned into a string by PersistentData.getEnglishForStatus and passed to
 * onUserHowJew, followed by onNextStep. Views are bound in onViewCreated before onActivityCreated
 * uses them.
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
import android.widget.NumberPicker;

import com.evroren.lib.manager.PersistentData;
import com.evroren.lib.ui.login.callback.IStepCallback;
import com.evroren.lib.ui.login.steps.base.BaseStepFragment;
import com.github.stephenvinouze.materialnumberpickercore.MaterialNumberPicker;
import com.velrotor.ui.R;

public class LoginStep6Fragment extends BaseStepFragment {

    private MaterialNumberPicker numberPicker;
    private AppCompatButton nextStep;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_step_6, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nextStep = view.findViewById(R.id.action);
        numberPicker = view.findViewById(R.id.number_picker);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isAdded()){
            addNumberPickerData();
            addGoNextStep();
        }
    }

    @Override
    public void registerStepCallback(IStepCallback iStepCallback) {
        this.iStepCallback = iStepCallback;
    }

    /**
     * Holds the last picker index. It starts at 0 to match setValue(0), so if the user never
     * scrolls, index 0 is what gets sent.
     */
    private int position = 0;

    private void addNumberPickerData() {
        String[] options = getResources().getStringArray(R.array.religions);
        numberPicker.setMinValue(0);
        // The range is 0 to length minus 1 of the array from getEnglishStatuses, while the labels
        // come from getStringArray; the picker shows labels by the same index, so the two arrays
        // need to line up. With 5 entries the range is 0..4.
        numberPicker.setMaxValue(PersistentData.getInstance().getEnglishStatuses(getContext(), R.array.religions).length - 1);
        numberPicker.setDisplayedValues(options);
        numberPicker.setValue(0);
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                position = newVal;
            }
        });
    }

    private void addGoNextStep() {
        nextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iStepCallback != null){
                    // Only the index crosses from the picker to the callback; the displayed label
                    // is not sent, and getEnglishForStatus maps the index to the string that is
                    // stored.
                    iStepCallback.onUserHowJew(PersistentData.getInstance().getEnglishForStatus(getActivity() , R.array.religions, position));
                    iStepCallback.onNextStep();
                }
            }
        });
    }



}
