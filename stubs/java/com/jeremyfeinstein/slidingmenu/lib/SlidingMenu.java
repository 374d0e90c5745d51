/*
 * Replacement (stand-in) for com.jeremyfeinstein.slidingmenu.lib.SlidingMenu of the SlidingMenu
 * library, which no package registry serves. Written from the app's calls (BaseActivity,
 * MainVelroTorActivity, InboxFragment, NavigationFragment) with only the members they use: a left
 * and a right menu behind the content, which slides aside to show one of them.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A frame holding the left menu, the right (secondary) menu and the content on top of them. The
 * content is moved sideways by the menu width: to the right to show the left menu, to the left to
 * show the secondary menu, back to 0 to show the content.
 */
public class SlidingMenu extends FrameLayout {

    /** Touch mode: a drag starts only within the margin threshold from the content's edge. */
    public static final int TOUCHMODE_MARGIN = 0;
    /** Mode with a menu on each side. */
    public static final int LEFT_RIGHT = 2;
    /** attachToActivity style: the whole window content, title included, slides. */
    public static final int SLIDING_WINDOW = 0;

    private static final int ANIMATION_MS = 250;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private final FrameLayout menuFrame;
    private final FrameLayout secondaryFrame;
    private final FrameLayout contentFrame;
    private View menuView;
    private View secondaryView;
    private View contentView;

    private OnClosedListener onClosedListener;
    private OnOpenListener secondaryOnOpenListener;

    private int mode = LEFT_RIGHT;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private int touchModeBehind = TOUCHMODE_MARGIN;
    private int marginThreshold;
    private boolean slidingEnabled = true;
    private int behindWidth;
    private float behindScrollScale;
    private float fadeDegree;

    /** What is shown or being opened: 0 the content, 1 the left menu, -1 the secondary menu. */
    private int shown;
    /** Current content offset in pixels: positive shows the left menu, negative the right one. */
    private float offset;
    private ValueAnimator animator;

    private final int touchSlop;
    private float downX;
    private float downOffset;
    private boolean maybeDrag;
    private boolean dragging;

    public SlidingMenu(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        menuFrame = new FrameLayout(context);
        secondaryFrame = new FrameLayout(context);
        contentFrame = new FrameLayout(context);
        addView(menuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.START));
        addView(secondaryFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.END));
        addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        menuFrame.setVisibility(INVISIBLE);
        secondaryFrame.setVisibility(INVISIBLE);
    }

    /**
     * Puts this menu around the activity's view tree. SLIDING_WINDOW takes the decor view's child
     * (title and content); any other style takes only the content view.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup parent;
        if (slideStyle == SLIDING_WINDOW) {
            parent = (ViewGroup) activity.getWindow().getDecorView();
        } else {
            parent = (ViewGroup) activity.findViewById(android.R.id.content);
        }
        View child = parent.getChildAt(0);
        if (child != null) {
            parent.removeView(child);
        }
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (child != null) {
            setContent(child);
        }
    }

    private void setContent(View view) {
        contentFrame.removeAllViews();
        contentFrame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        contentView = view;
    }

    public void setMenu(int layoutRes) {
        menuFrame.removeAllViews();
        menuView = LayoutInflater.from(getContext()).inflate(layoutRes, menuFrame, false);
        menuFrame.addView(menuView);
    }

    public void setSecondaryMenu(int layoutRes) {
        secondaryFrame.removeAllViews();
        secondaryView = LayoutInflater.from(getContext()).inflate(layoutRes, secondaryFrame, false);
        secondaryFrame.addView(secondaryView);
    }

    public View getMenu() {
        return menuView;
    }

    public View getSecondaryMenu() {
        return secondaryView;
    }

    public View getContent() {
        return contentView;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        onClosedListener = listener;
    }

    public void setSecondaryOnOpenListner(OnOpenListener listener) {
        secondaryOnOpenListener = listener;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTouchModeAbove(int touchMode) {
        touchModeAbove = touchMode;
    }

    public void setTouchModeBehind(int touchMode) {
        touchModeBehind = touchMode;
    }

    public void setTouchmodeMarginThreshold(int pixels) {
        marginThreshold = pixels;
    }

    public void setSlidingEnabled(boolean enabled) {
        slidingEnabled = enabled;
    }

    /** Width the content moves aside; both menus take this width. */
    public void setBehindWidth(int width) {
        behindWidth = width;
        ((LayoutParams) menuFrame.getLayoutParams()).width = width;
        ((LayoutParams) secondaryFrame.getLayoutParams()).width = width;
        menuFrame.requestLayout();
        secondaryFrame.requestLayout();
        if (animator == null) {
            applyOffset(shown * menuWidth());
        }
    }

    /** How far the menu moves with the content: 0 keeps it still, 1 moves it along fully. */
    public void setBehindScrollScale(float scale) {
        behindScrollScale = scale;
    }

    /** How much a closing menu is dimmed: 0 not at all, 1 fully when closed. */
    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    public boolean isMenuShowing() {
        return shown == 1;
    }

    public boolean isSecondaryMenuShowing() {
        return shown == -1;
    }

    public void showMenu() {
        showMenu(true);
    }

    public void showMenu(boolean animate) {
        slideTo(1, animate);
    }

    public void showSecondaryMenu(boolean animate) {
        if (mode != LEFT_RIGHT) return;
        slideTo(-1, animate);
    }

    public void showContent() {
        showContent(true);
    }

    public void showContent(boolean animate) {
        slideTo(0, animate);
    }

    /** Shows the left menu from the content, or the content from either menu. */
    public void toggle() {
        if (shown == 0) {
            showMenu();
        } else {
            showContent();
        }
    }

    private int menuWidth() {
        return behindWidth > 0 ? behindWidth : getWidth();
    }

    /**
     * Shows the content (side 0), the left menu (1) or the secondary menu (-1). Opening the
     * secondary menu tells its open listener at once; showing the content after a menu tells the
     * closed listener once the content is in place.
     */
    private void slideTo(int side, boolean animate) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        final boolean closing = side == 0 && shown != 0;
        if (side == -1 && shown != -1 && secondaryOnOpenListener != null) {
            secondaryOnOpenListener.onOpen();
        }
        shown = side;
        float target = side * menuWidth();
        if (!animate || offset == target) {
            applyOffset(target);
            if (closing) notifyClosed();
            return;
        }
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(ANIMATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyOffset((Float) animation.getAnimatedValue());
                if (animation.getAnimatedFraction() >= 1f) {
                    animator = null;
                    if (closing) notifyClosed();
                }
            }
        });
        animator.start();
    }

    private void notifyClosed() {
        if (onClosedListener != null) {
            onClosedListener.onClosed();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (animator == null) {
            applyOffset(shown * menuWidth());
        }
    }

    /** Places the content, the menu on the side being shown (with scroll scale and fade). */
    private void applyOffset(float newOffset) {
        offset = newOffset;
        contentFrame.setTranslationX(offset);
        int width = menuWidth();
        float open = width > 0 ? Math.min(1f, Math.abs(offset) / width) : (offset != 0 ? 1f : 0f);
        float behind = (1f - open) * width * behindScrollScale;
        menuFrame.setVisibility(offset > 0 || shown == 1 ? VISIBLE : INVISIBLE);
        secondaryFrame.setVisibility(offset < 0 || shown == -1 ? VISIBLE : INVISIBLE);
        menuFrame.setTranslationX(-behind);
        secondaryFrame.setTranslationX(behind);
        float alpha = 1f - fadeDegree * (1f - open);
        menuFrame.setAlpha(alpha);
        secondaryFrame.setAlpha(alpha);
    }

    /**
     * A drag starts on the content near its edge (within the margin threshold) when the content is
     * shown, or anywhere on the visible content when a menu is shown.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!slidingEnabled) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downOffset = offset;
                dragging = false;
                maybeDrag = startsDrag(downX);
                return false;
            case MotionEvent.ACTION_MOVE:
                if (maybeDrag && Math.abs(ev.getX() - downX) > touchSlop) {
                    dragging = true;
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
                // A tap on the content beside an open menu closes the menu.
                if (maybeDrag && shown != 0 && touchModeBehind == TOUCHMODE_MARGIN) {
                    showContent(true);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private boolean startsDrag(float x) {
        if (shown == 0) {
            return touchModeAbove == TOUCHMODE_MARGIN
                    && (x <= marginThreshold || (mode == LEFT_RIGHT && x >= getWidth() - marginThreshold));
        }
        float left = contentFrame.getLeft() + offset;
        return x >= left && x <= left + contentFrame.getWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) return false;
        int width = menuWidth();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float min = mode == LEFT_RIGHT ? -width : 0;
                applyOffset(Math.max(min, Math.min(width, downOffset + ev.getX() - downX)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (offset > width / 2f) {
                    slideTo(1, true);
                } else if (offset < -width / 2f) {
                    slideTo(-1, true);
                } else {
                    slideTo(0, true);
                }
                return true;
            default:
                return true;
        }
    }
}
