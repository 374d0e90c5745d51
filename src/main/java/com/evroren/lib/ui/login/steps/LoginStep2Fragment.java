/*
 * Signup step that collects the first name. Views are found in onViewCreated and listeners
 * attached in onActivityCreated, so the wiring runs once the views exist. Every text change
 * enables or disables the Next button by whether the field is empty; pressing it, or the
 * keyboard's Next action, hides the keyboard and hands the text to the registered IStepCallback
 * via onUserFirstName, then onNextStep. An empty field instead shows a toast.
 */
package com.evroren.lib.ui.login.steps;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.AppCompatButton;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.evroren.lib.ui.login.callback.IStepCallback;
import com.evroren.lib.ui.login.steps.base.BaseStepFragment;
import com.evroren.lib.utils.KeyboardUtils;
import com.velrotor.ui.R;

public class LoginStep2Fragment extends BaseStepFragment {

    /**
     * The Next button; its enabled state follows the input.
     */
    private AppCompatButton nextStep;
    private TextInputEditText inputEditText;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_step_2, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        nextStep = (AppCompatButton)view.findViewById(R.id.action);
        inputEditText = (TextInputEditText)view.findViewById(R.id.input);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are attached only while the fragment is added to an activity.
        if(isAdded()) {
            addInputListener();
            addGoNextStep();
        }
    }

    /**
     * The callback must be registered before Next is pressed; otherwise a valid click only hides
     * the keyboard.
     */
    @Override
    public void registerStepCallback(IStepCallback iStepCallback) {
        this.iStepCallback = iStepCallback;
    }

    private void addInputListener() {
        // The keyboard's Next action reuses the button's click listener, so the same validation
        // applies.
        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    nextStep.callOnClick();
                    // Returning true consumes the Next action; any other action returns false and
                    // keeps its default handling.
                    return true;
                }
                return false;
            }
        });
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-checked after each edit, e.g. deleting the last character disables the
                // button.
                if(isValidInput(s.toString())) {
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
        });
    }


    private void addGoNextStep() {
        nextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation repeats here because callOnClick from the keyboard reaches this
                // listener even while the button is disabled.
                if(isValidInput(inputEditText.getText().toString())) {
                    KeyboardUtils.hideSoftKeyboard(getActivity());
                    if(iStepCallback != null) {
                        // The name is delivered before onNextStep, so the receiver has it when the
                        // next step starts.
                        iStepCallback.onUserFirstName(inputEditText.getText().toString());
                        iStepCallback.onNextStep();
                    }
                }
                else {
                    Toast.makeText(getActivity(), getString(R.string.login_step_2_field_error), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Only null or zero-length text is rejected; a single space counts as valid.
     */
    private boolean isValidInput(String target) {
        return !TextUtils.isEmpty(target);
    }
}
