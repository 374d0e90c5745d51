package com.evroren.lib.ui.views.slidepanel;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

/**
 * Holds two children: the main content first, then a panel below it. Collapsed, the panel takes
 * the lower part of the layout and the main content the rest; expanded, the panel slides up over
 * the main content and takes the whole layout.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    public enum PanelState {
        EXPANDED,
        COLLAPSED
    }

    /**
     * Share of the layout's height the collapsed panel takes.
     */
    private static final float COLLAPSED_PANEL_RATIO = 0.45f;

    private static final int SLIDE_DURATION = 300;

    private PanelState panelState = PanelState.COLLAPSED;

    /**
     * 0 is collapsed, 1 is expanded.
     */
    private float slideOffset = 0f;

    private ValueAnimator slideAnimator;

    public SlidingUpPanelLayout(Context context) {
        super(context);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Slides the panel to the given state. Before the first layout the state is applied at once.
     */
    public void setPanelState(PanelState state) {
        if (state == null) {
            return;
        }
        panelState = state;
        float target = state == PanelState.EXPANDED ? 1f : 0f;

        if (slideAnimator != null) {
            slideAnimator.cancel();
        }
        if (!isLaidOut() || slideOffset == target) {
            slideOffset = target;
            requestLayout();
            return;
        }

        slideAnimator = ValueAnimator.ofFloat(slideOffset, target);
        slideAnimator.setDuration(SLIDE_DURATION);
        slideAnimator.setInterpolator(new DecelerateInterpolator());
        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                slideOffset = (float) animation.getAnimatedValue();
                requestLayout();
            }
        });
        slideAnimator.start();
    }

    private int getCollapsedPanelHeight(int contentHeight) {
        return (int) (contentHeight * COLLAPSED_PANEL_RATIO);
    }

    /**
     * Top of the panel inside the padded area for the current slide offset.
     */
    private int getPanelTop(int contentHeight) {
        int collapsedTop = contentHeight - getCollapsedPanelHeight(contentHeight);
        return (int) (collapsedTop * (1f - slideOffset));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);

        int contentWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int contentHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        int collapsedPanelHeight = getCollapsedPanelHeight(contentHeight);

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // The main content ends where the collapsed panel starts; the panel is as tall as the
            // part of the layout it covers now.
            int childHeight = i == 0
                    ? contentHeight - collapsedPanelHeight
                    : contentHeight - getPanelTop(contentHeight);
            child.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, childHeight), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int contentHeight = Math.max(0, b - t - getPaddingTop() - getPaddingBottom());

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childTop = i == 0 ? top : top + getPanelTop(contentHeight);
            child.layout(left, childTop, left + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
        }
    }
}
