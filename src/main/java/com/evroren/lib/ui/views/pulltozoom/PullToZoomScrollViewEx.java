package com.evroren.lib.ui.views.pulltozoom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A ScrollView whose header grows while the list is pulled down at its top, and springs back on
 * release; while scrolling, the header's content moves at half speed (parallax).
 * <p>
 * It takes its parts from its layout: its only child is a vertical container whose first child is
 * the header; the header's first child is the zoom view (the header itself when it has no
 * children). The rest of the container is the content.
 */
public class PullToZoomScrollViewEx extends ScrollView implements IPullToZoom<ScrollView> {

    /**
     * The header grows by this share of the finger's travel.
     */
    private static final float PULL_RESISTANCE = 0.5f;

    private static final int RESTORE_DURATION = 200;

    private View headerView;
    private View zoomView;
    private int headerHeight;

    private boolean isZooming = false;
    private boolean isPullToZoomEnabled = true;
    private boolean isHideHeader = false;
    private boolean isParallax = true;

    private float downY;
    private boolean isBeingDragged = false;
    private final int touchSlop;
    private ValueAnimator restoreAnimator;

    public PullToZoomScrollViewEx(Context context) {
        this(context, null);
    }

    public PullToZoomScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The glow at the top would hide the zoom.
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * The view declares no attributes of its own: its header, zoom and content views come from
     * its child layout, and zoom and parallax are on.
     */
    @Override
    public void handleStyledAttributes(TypedArray attrs) {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0 && getChildAt(0) instanceof ViewGroup) {
            ViewGroup container = (ViewGroup) getChildAt(0);
            if (container.getChildCount() > 0) {
                headerView = container.getChildAt(0);
                if (headerView instanceof ViewGroup && ((ViewGroup) headerView).getChildCount() > 0) {
                    zoomView = ((ViewGroup) headerView).getChildAt(0);
                } else {
                    zoomView = headerView;
                }
            }
        }
    }

    /**
     * Sets the header's size at rest; pulling grows it from this height.
     */
    public void setHeaderLayoutParams(LinearLayout.LayoutParams layoutParams) {
        if (headerView != null) {
            headerView.setLayoutParams(layoutParams);
            headerHeight = layoutParams.height;
        }
    }

    @Override
    public boolean isZooming() {
        return isZooming;
    }

    @Override
    public boolean isPullToZoomEnabled() {
        return isPullToZoomEnabled;
    }

    @Override
    public boolean isHideHeader() {
        return isHideHeader;
    }

    @Override
    public boolean isParallax() {
        return isParallax;
    }

    @Override
    public View getHeaderView() {
        return headerView;
    }

    @Override
    public View getZoomView() {
        return zoomView;
    }

    @Override
    public ScrollView getPullRootView() {
        return this;
    }

    private boolean canZoom() {
        return isPullToZoomEnabled && !isHideHeader && headerView != null && getScrollY() == 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                isBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A downward pull at the top belongs to the zoom, not to the children.
                if (canZoom() && ev.getY() - downY > touchSlop) {
                    isBeingDragged = true;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                isBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isBeingDragged && canZoom() && ev.getY() - downY > touchSlop) {
                    isBeingDragged = true;
                }
                if (isBeingDragged) {
                    float pulled = ev.getY() - downY;
                    if (pulled > 0) {
                        pullEvent(pulled);
                        return true;
                    }
                    // Pushed back above the start: the zoom ends and scrolling takes over.
                    pullEvent(0);
                    isBeingDragged = false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isBeingDragged) {
                    isBeingDragged = false;
                    smoothScrollToTop();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private int getRestHeight() {
        if (headerHeight <= 0 && headerView != null) {
            headerHeight = headerView.getHeight();
        }
        return headerHeight;
    }

    private void pullEvent(float pulled) {
        if (restoreAnimator != null) {
            restoreAnimator.cancel();
        }
        int restHeight = getRestHeight();
        setHeaderHeight(restHeight + (int) (pulled * PULL_RESISTANCE));
        isZooming = pulled > 0;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = headerView.getLayoutParams();
        if (lp != null) {
            lp.height = height;
            headerView.setLayoutParams(lp);
        }
    }

    /**
     * Brings the header back to its rest height.
     */
    private void smoothScrollToTop() {
        int restHeight = getRestHeight();
        int current = headerView.getHeight();
        if (current <= restHeight) {
            setHeaderHeight(restHeight);
            isZooming = false;
            return;
        }
        restoreAnimator = ValueAnimator.ofInt(current, restHeight);
        restoreAnimator.setDuration(RESTORE_DURATION);
        restoreAnimator.setInterpolator(new DecelerateInterpolator());
        restoreAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                setHeaderHeight(value);
                if (value == getRestHeight()) {
                    isZooming = false;
                }
            }
        });
        restoreAnimator.start();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The zoom view moves down by half the scroll, so it scrolls away at half speed.
        if (isParallax && zoomView != null && zoomView != headerView) {
            zoomView.setTranslationY(Math.max(0, t) / 2f);
        }
    }
}
