package com.velrotor.ui.components.silentswitch;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.kyleduo.switchbutton.SwitchButton;

/**
 * Custom SwitchButton, designed to set isChecked state silently
 * and without effecting the OnCheckedChangeListener, using setOnCheckedChangeListener,
 * by disconnect the listener and reconnect through calling the new setCheckSilently method
 */
public class SwitchSilentCheck extends SwitchButton {

    /**
     * The listener most recently registered by a caller is remembered. This is the one restored
     * after a silent check change.
     */
    private CompoundButton.OnCheckedChangeListener myListener = null;

    public SwitchSilentCheck(Context context) {
        super(context);
    }

    public SwitchSilentCheck(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchSilentCheck(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Every call still reaches SwitchButton. The null and restore calls made by toggleListener
     * go straight to SwitchButton and are not remembered.
     */
    @Override
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        super.setOnCheckedChangeListener(listener);
        myListener = listener;
    }

    /**
     * The listener is detached, the state is set, and then the listener is reattached. Because of
     * this order, the change never reaches the remembered listener. If no listener was ever set,
     * null is restored.
     */
    public void setCheckSilently(boolean isOn) {
        toggleListener(false);
        setChecked(isOn);
        toggleListener(true);
    }

    /**
     * Passing null here never overwrites myListener, because these calls bypass the override.
     */
    private void toggleListener(boolean ebabled) {
        if(ebabled) {
            super.setOnCheckedChangeListener(myListener);
        } else {
            super.setOnCheckedChangeListener(null);
        }
    }
}
