/*
 * Abstract base for login step fragments: each subclass must implement registerStepCallback to
 * receive an IStepCallback, and the class exposes a public field of that same type.
 */
package com.evroren.lib.ui.login.steps.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.evroren.lib.ui.login.callback.IStepCallback;

public abstract class BaseStepFragment extends Fragment {

    public IStepCallback iStepCallback;

    public BaseStepFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public abstract void registerStepCallback(IStepCallback callback);
}
