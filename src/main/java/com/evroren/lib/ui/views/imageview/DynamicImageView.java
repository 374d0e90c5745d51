/*
 * Extends the variable-height image view so that a positive height ratio makes its height a fixed
 * multiple of its measured width. Otherwise it measures as the parent class does.
 */
package com.evroren.lib.ui.views.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class DynamicImageView extends VariableHeightImageView {

    public DynamicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A value of 0 or less, including the default, turns the fixed ratio off.
     */
    private double mHeightRatio;

    public void setHeightRatio(double ratio) {
        mHeightRatio = ratio;
        // Asks for a new layout so onMeasure applies the new ratio.
        requestLayout();
    }

    public double getHeightRatio() {
        return mHeightRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mHeightRatio > 0.0) {
            // set the image views size
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            // The height is cut to an int, not rounded. For example, width 300 with ratio 0.75
            // gives height 225.
            int height = (int) (width * mHeightRatio);
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

}
