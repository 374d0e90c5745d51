/*
 * Replacement (stand-in) for
 * com.github.stephenvinouze.materialnumberpickercore.MaterialNumberPicker of the
 * MaterialNumberPicker library, which no package registry serves. Written from the app's calls
 * (LoginStep6Fragment): every member it calls (min, max, displayed values, value, value listener)
 * is the platform NumberPicker's, so this is a NumberPicker under the library's name.
 */
package com.github.stephenvinouze.materialnumberpickercore;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

public class MaterialNumberPicker extends NumberPicker {

    public MaterialNumberPicker(Context context) {
        super(context);
    }

    public MaterialNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
