package com.evroren.lib.ui.views.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * A SeekBar that writes its current progress above the thumb, so the chosen value is shown while
 * it is dragged.
 */
public class TextThumbSeekBar extends AppCompatSeekBar {

    private static final float TEXT_SIZE_SP = 14f;
    private static final float TEXT_GAP_DP = 4f;

    private Paint textPaint;
    private float textGap;

    public TextThumbSeekBar(Context context) {
        super(context);
        init();
    }

    public TextThumbSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextThumbSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                getResources().getDisplayMetrics()));
        textPaint.setColor(getCurrentTextColor());
        textGap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TEXT_GAP_DP,
                getResources().getDisplayMetrics());

        // Room for the text above the thumb.
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        int textHeight = (int) Math.ceil(fm.descent - fm.ascent + textGap);
        setPadding(getPaddingLeft(), getPaddingTop() + textHeight, getPaddingRight(), getPaddingBottom());
    }

    private int getCurrentTextColor() {
        TypedValue value = new TypedValue();
        if (getContext().getTheme().resolveAttribute(android.R.attr.textColorPrimary, value, true)) {
            if (value.resourceId != 0) {
                return ContextCompat.getColor(getContext(), value.resourceId);
            }
            return value.data;
        }
        return 0xFF000000;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Drawable thumb = getThumb();
        if (thumb == null) {
            return;
        }
        // The thumb is drawn translated by the left padding less the thumb offset and by the top
        // padding, so its bounds are moved the same way here.
        Rect bounds = thumb.getBounds();
        float x = getPaddingLeft() - getThumbOffset() + bounds.centerX();
        float y = getPaddingTop() + bounds.top - textGap - textPaint.getFontMetrics().descent;
        canvas.drawText(String.valueOf(getProgress()), x, y, textPaint);
    }
}
