package com.evroren.lib.ui.views;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * The app's text view. It keeps the font set by the layout or by setTypeface.
 */
public class JTextView extends AppCompatTextView {

    public JTextView(Context context) {
        super(context);
    }

    public JTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
