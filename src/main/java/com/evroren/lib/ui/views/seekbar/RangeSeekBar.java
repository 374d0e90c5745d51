/*
 * Lets the user pick a sub-range of a fixed numeric range with two draggable thumbs. The chosen
 * ends are stored as fractions from 0 to 1, with the minimum never above the maximum. The setters
 * and touch tracking write those fractions. onDraw maps them to pixels along a line inset by the
 * thumb radius, and normalizedToValue maps them back to the bounds' number type for the labels and
 * the listener. A touch picks a thumb on down, moves it on each move, and releases it on up or
 * cancel.
 */
package com.evroren.lib.ui.views.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.velrotor.ui.R;

/**
 * A bar with two thumbs that picks a range between a fixed minimum and maximum. Each thumb shows
 * its value above it; the minimum thumb can't pass the maximum one.
 *
 * @param <T> the number type of the values, e.g. Integer
 */
public class RangeSeekBar<T extends Number> extends View {

    /**
     * Receives values already converted to T. It is called on every release or cancel, and also on
     * each down and move when notifyWhileDragging is set.
     */
    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    private static final int LINE_COLOR = Color.LTGRAY;
    private static final float THUMB_RADIUS_DP = 12f;
    private static final float LINE_HEIGHT_DP = 4f;
    private static final float TEXT_SIZE_SP = 14f;
    private static final float TEXT_GAP_DP = 4f;

    private enum Thumb { MIN, MAX }

    private final T absoluteMinValue;
    private final T absoluteMaxValue;
    /**
     * Double copies of the bounds, used for all of the arithmetic. If they are equal, every value
     * maps to fraction 0.
     */
    private final double absoluteMin;
    private final double absoluteMax;

    /**
     * Selected values as fractions of the whole range, 0 to 1.
     */
    private double normalizedMinValue = 0d;
    /**
     * normalizedMinValue <= normalizedMaxValue always holds, because each setter and
     * trackTouchEvent clamps one end against the other.
     */
    private double normalizedMaxValue = 1d;

    /**
     * Null while no thumb is held. It is set on ACTION_DOWN and cleared on up or cancel.
     */
    private Thumb pressedThumb;
    private boolean notifyWhileDragging = false;
    private OnRangeSeekBarChangeListener<T> listener;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final float thumbRadius;
    private final float lineHeight;
    private final float textGap;

    public RangeSeekBar(T absoluteMinValue, T absoluteMaxValue, Context context) {
        super(context);
        this.absoluteMinValue = absoluteMinValue;
        this.absoluteMaxValue = absoluteMaxValue;
        this.absoluteMin = absoluteMinValue.doubleValue();
        this.absoluteMax = absoluteMaxValue.doubleValue();

        thumbRadius = dp(THUMB_RADIUS_DP);
        lineHeight = dp(LINE_HEIGHT_DP);
        textGap = dp(TEXT_GAP_DP);

        int accent = ContextCompat.getColor(context, R.color.colorPrimary);
        linePaint.setColor(LINE_COLOR);
        rangePaint.setColor(accent);
        thumbPaint.setColor(Color.WHITE);
        thumbBorderPaint.setColor(accent);
        thumbBorderPaint.setStyle(Paint.Style.STROKE);
        thumbBorderPaint.setStrokeWidth(dp(2f));
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                getResources().getDisplayMetrics()));

        setFocusable(true);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * With true the listener hears every move of a thumb; otherwise only the release.
     */
    public void setNotifyWhileDragging(boolean flag) {
        this.notifyWhileDragging = flag;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Values outside the range are clamped to it; a null value leaves the thumb where it is.
     */
    public void setSelectedMinValue(T value) {
        if (value == null) {
            return;
        }
        // Clamped to the current maximum. With a 0–100 range and 20–40 selected, setting the
        // minimum to 60 leaves it at 40, so set the maximum first when moving both ends up.
        normalizedMinValue = Math.min(valueToNormalized(value.doubleValue()), normalizedMaxValue);
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        if (value == null) {
            return;
        }
        // Clamped to the current minimum, so the maximum can never fall below the minimum.
        normalizedMaxValue = Math.max(valueToNormalized(value.doubleValue()), normalizedMinValue);
        invalidate();
    }

    private T getSelectedMinValue() {
        return normalizedToValue(normalizedMinValue);
    }

    private T getSelectedMaxValue() {
        return normalizedToValue(normalizedMaxValue);
    }

    private double valueToNormalized(double value) {
        if (absoluteMax == absoluteMin) {
            return 0d;
        }
        // Out-of-range values are clamped. With bounds 10 and 50, the value 30 gives (30-10)/40 =
        // 0.5, and 60 gives 1.25, clamped to 1.
        return Math.max(0d, Math.min(1d, (value - absoluteMin) / (absoluteMax - absoluteMin)));
    }

    /**
     * Converts back to the type of the range's bounds. Whole-number types are rounded, so a thumb
     * between 30 and 31 picks the nearer one.
     */
    @SuppressWarnings("unchecked")
    private T normalizedToValue(double normalized) {
        // With bounds 10 and 50, a fraction of 0.5 gives 10 + 0.5*40 = 30.0. Only the class of
        // absoluteMinValue picks the result type, and any class not tested here falls through to
        // Integer.
        double value = absoluteMin + normalized * (absoluteMax - absoluteMin);
        Number result;
        if (absoluteMinValue instanceof Double) {
            result = value;
        } else if (absoluteMinValue instanceof Float) {
            result = (float) value;
        } else if (absoluteMinValue instanceof Long) {
            result = Math.round(value);
        } else if (absoluteMinValue instanceof Short) {
            result = (short) Math.round(value);
        } else if (absoluteMinValue instanceof Byte) {
            result = (byte) Math.round(value);
        } else {
            result = (int) Math.round(value);
        }
        return (T) result;
    }

    private float getLineStart() {
        // The line is inset by the thumb radius, so a thumb at 0 or 1 stays whole inside the
        // padding.
        return getPaddingLeft() + thumbRadius;
    }

    private float getLineEnd() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float normalizedToScreen(double normalized) {
        // With width 300, no padding and a 36px radius, the line runs from 36 to 264, and 0.5
        // lands at 36 + 0.5*228 = 150.
        return (float) (getLineStart() + normalized * (getLineEnd() - getLineStart()));
    }

    private double screenToNormalized(float x) {
        float width = getLineEnd() - getLineStart();
        // Before layout the width is 0, which makes the line length negative. Returning 0 avoids
        // dividing by it.
        if (width <= 0) {
            return 0d;
        }
        return Math.max(0d, Math.min(1d, (x - getLineStart()) / width));
    }

    private float getTextHeight() {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Full line height: ascent is negative, so this is its magnitude plus descent.
        return fm.descent - fm.ascent;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes 200dp when the parent sets no width limit. Otherwise it takes whatever size is
        // offered.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) dp(200f) : MeasureSpec.getSize(widthMeasureSpec);
        // Stacks padding, label, gap and thumb diameter. An AT_MOST limit below this clips the
        // bottom of the view.
        int height = (int) Math.ceil(getPaddingTop() + getTextHeight() + textGap + thumbRadius * 2 + getPaddingBottom());
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The thumb centre sits below the label row and the gap, matching the height worked out in
        // onMeasure.
        float centerY = getPaddingTop() + getTextHeight() + textGap + thumbRadius;
        float minX = normalizedToScreen(normalizedMinValue);
        float maxX = normalizedToScreen(normalizedMaxValue);

        canvas.drawRect(getLineStart(), centerY - lineHeight / 2, getLineEnd(), centerY + lineHeight / 2, linePaint);
        // The accent bar between the thumbs is drawn after the grey line, so it covers it.
        canvas.drawRect(minX, centerY - lineHeight / 2, maxX, centerY + lineHeight / 2, rangePaint);

        // Labels print the converted value, so Integer bounds show "30" and Double bounds show
        // "30.0".
        drawThumb(canvas, minX, centerY, String.valueOf(getSelectedMinValue()));
        drawThumb(canvas, maxX, centerY, String.valueOf(getSelectedMaxValue()));
    }

    private void drawThumb(Canvas canvas, float x, float centerY, String text) {
        // The stroke straddles the circle's edge. Shrinking the radius by the stroke width keeps
        // the border inside thumbRadius. The fill is drawn first so the border shows on top.
        canvas.drawCircle(x, centerY, thumbRadius - thumbBorderPaint.getStrokeWidth(), thumbPaint);
        canvas.drawCircle(x, centerY, thumbRadius - thumbBorderPaint.getStrokeWidth(), thumbBorderPaint);
        // The baseline is placed so the text's descent ends textGap above the top of the thumb.
        canvas.drawText(text, x, centerY - thumbRadius - textGap - textPaint.getFontMetrics().descent, textPaint);
    }

    /**
     * The thumb nearer to the touch is taken, within twice its radius. When both thumbs sit on
     * the same spot, the side of the touch decides, so they can be pulled apart.
     */
    private Thumb evalPressedThumb(float touchX) {
        float minX = normalizedToScreen(normalizedMinValue);
        float maxX = normalizedToScreen(normalizedMaxValue);
        float minDistance = Math.abs(touchX - minX);
        float maxDistance = Math.abs(touchX - maxX);
        float range = thumbRadius * 2;

        // A thumb is reachable within two radii of its centre. With a 36px radius, a touch 80px
        // from both thumbs picks neither.
        if (minDistance > range && maxDistance > range) {
            return null;
        }
        if (minDistance == maxDistance) {
            // Equal distances happen when the thumbs overlap, or when a touch falls exactly midway
            // between them. The midway touch is right of minX, so it takes MAX.
            return touchX < minX ? Thumb.MIN : Thumb.MAX;
        }
        return minDistance < maxDistance ? Thumb.MIN : Thumb.MAX;
    }

    private void trackTouchEvent(MotionEvent event) {
        double normalized = screenToNormalized(event.getX());
        if (pressedThumb == Thumb.MIN) {
            // Each thumb stops at the other, so they can meet but never cross.
            normalizedMinValue = Math.min(normalized, normalizedMaxValue);
        } else if (pressedThumb == Thumb.MAX) {
            normalizedMaxValue = Math.max(normalized, normalizedMinValue);
        }
        invalidate();
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressedThumb = evalPressedThumb(event.getX());
                if (pressedThumb == null) {
                    // No thumb is held, so later move and up events here change nothing.
                    return super.onTouchEvent(event);
                }
                setPressed(true);
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the horizontal drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // The held thumb jumps to the touch point at once, not only when the finger moves.
                trackTouchEvent(event);
                if (notifyWhileDragging) {
                    notifyListener();
                }
                return true;

            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != null) {
                    trackTouchEvent(event);
                    if (notifyWhileDragging) {
                        notifyListener();
                    }
                }
                return true;

            case MotionEvent.ACTION_UP:
                if (pressedThumb != null) {
                    // Tracking runs before pressedThumb is cleared, because trackTouchEvent
                    // ignores events when no thumb is held.
                    trackTouchEvent(event);
                    setPressed(false);
                    pressedThumb = null;
                    // Fires on release whatever notifyWhileDragging says, so listeners always get
                    // the final range.
                    notifyListener();
                }
                return true;

            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb != null) {
                    setPressed(false);
                    pressedThumb = null;
                    // Cancel keeps the last tracked position rather than restoring the starting
                    // one, and still reports it.
                    notifyListener();
                }
                return true;

            default:
                // Other actions, such as extra pointers, are consumed without effect.
                return true;
        }
    }
}
