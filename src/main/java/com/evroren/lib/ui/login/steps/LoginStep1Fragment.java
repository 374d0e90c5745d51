/*
 * Collects the user's email for a multi-step login and passes it to the step callback. The layout
 * is inflated in onCreateView and its button and input are looked up in onViewCreated. Listeners
 * are attached later, in onActivityCreated, once both views exist. Every text edit re-validates
 * the input and toggles the button, and the keyboard's Next action goes through the same click
 * handler, which checks the trimmed text again before reporting it.
 */
package com.evroren.lib.ui.login.steps;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v7.widget.AppCompatButton;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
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

/**
 * Email step. Next is enabled only for an address that matches the email pattern, and a click
 * reports onUserEmail before onNextStep.
 */
public class LoginStep1Fragment extends BaseStepFragment {

    private AppCompatButton nextStep;
    private TextInputEditText inputEditText;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_step_1, container, false);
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
        // Listeners are attached only while the fragment is attached to an activity.
        if(isAdded()) {
            addInputListener();
            addGoNextStep();
        }
    }

    @Override
    public void registerStepCallback(IStepCallback iStepCallback) {
        // Stores the callback in the inherited field. Without one, a valid click still hides the
        // keyboard but reports nothing.
        this.iStepCallback = iStepCallback;
    }

    private void addInputListener() {
        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    // callOnClick runs the listener even when the button is disabled, so invalid
                    // input submitted from the keyboard still gets its toast.
                    nextStep.callOnClick();
                    // Consuming the action keeps the keyboard from also moving focus.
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
                // Text can change before the button is set, so the null check avoids a crash.
                if(nextStep != null) {
                    nextStep.setEnabled(isValidInput(s.toString()));
                }
            }
        });
    }

    private void addGoNextStep() {
        nextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = inputEditText.getText().toString().trim();
                if(isValidInput(email)) {
                    KeyboardUtils.hideSoftKeyboard(getActivity());
                    if(iStepCallback != null) {
                        iStepCallback.onUserEmail(email);
                        iStepCallback.onNextStep();
                    }
                }
                else {
                    // The check runs on the trimmed text, so "   " shows MissingEmail and "abc"
                    // shows InvalidEmail.
                    Toast.makeText(getActivity(), getString(TextUtils.isEmpty(email)
                            ? R.string.MissingEmail : R.string.InvalidEmail), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private boolean isValidInput(String target) {
        // The emptiness check runs before trimming, so whitespace-only text passes it. The trimmed
        // "" then fails the pattern, so the result is still false.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target.trim()).matches();
    }
}
