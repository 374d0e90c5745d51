package com.evroren.lib.ui.views.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;

/**
 * Drags the top card with the finger, tilting it the way it moves. Released past a quarter of the
 * parent's width from the centre, the card flies out on that side; otherwise it springs back. A
 * touch that doesn't move is a click. {@link #selectLeft()} and {@link #selectRight()} fly the
 * card out without a drag.
 */
public class FlingCardListener implements View.OnTouchListener {

    private static final int EXIT_DURATION = 300;
    private static final int RESET_DURATION = 200;

    private final View frame;
    private final Object dataObject;
    private final float rotationDegrees;
    private final FlingListener flingListener;

    /**
     * The card's resting position, captured when the listener is built.
     */
    private final float objectX;
    private final float objectY;
    private final int objectWidth;
    private final int objectHeight;
    private final int parentWidth;
    private final float halfWidth;
    private final int touchSlop;

    private float downX;
    private float downY;
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;
    private boolean touchedTopHalf = true;
    private boolean moved = false;

    private boolean isAnimationRunning = false;

    public FlingCardListener(View frame, Object itemAtPosition, float rotationDegrees, FlingListener flingListener) {
        this.frame = frame;
        this.dataObject = itemAtPosition;
        this.rotationDegrees = rotationDegrees;
        this.flingListener = flingListener;
        this.objectX = frame.getX();
        this.objectY = frame.getY();
        this.objectWidth = frame.getWidth();
        this.objectHeight = frame.getHeight();
        this.halfWidth = objectWidth / 2f;
        this.parentWidth = ((ViewGroup) frame.getParent()).getWidth();
        this.touchSlop = ViewConfiguration.get(frame.getContext()).getScaledTouchSlop();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (isAnimationRunning) {
            // The card is flying out or back; new touches wait for it.
            return true;
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                activePointerId = event.getPointerId(0);
                downX = event.getRawX();
                downY = event.getRawY();
                moved = false;
                // A card held by its lower half tilts the other way, as a real card would.
                touchedTopHalf = event.getY() < objectHeight / 2f;
                view.getParent().requestDisallowInterceptTouchEvent(true);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int index = event.findPointerIndex(activePointerId);
                if (index < 0) {
                    break;
                }
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                if (!moved && Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                    break;
                }
                moved = true;

                frame.setX(objectX + dx);
                frame.setY(objectY + dy);
                float rotation = rotationDegrees * 2f * dx / parentWidth;
                frame.setRotation(touchedTopHalf ? rotation : -rotation);
                flingListener.onScroll(getScrollProgressPercent());
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // Only the first finger drags; lifting another one changes nothing.
                if (event.getPointerId(event.getActionIndex()) == activePointerId) {
                    activePointerId = MotionEvent.INVALID_POINTER_ID;
                    resolveRelease();
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                if (!moved) {
                    flingListener.onClick(dataObject);
                } else {
                    resolveRelease();
                }
                releaseParent(view);
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                if (moved) {
                    resetCardViewOnStack();
                }
                releaseParent(view);
                break;
            }
            default:
                break;
        }
        return true;
    }

    /**
     * A card removed while it was held gets its cancel with no parent left.
     */
    private void releaseParent(View view) {
        if (view.getParent() != null) {
            view.getParent().requestDisallowInterceptTouchEvent(false);
        }
    }

    private void resolveRelease() {
        if (movedBeyondLeftBorder()) {
            onSelected(true, getExitPoint(-objectWidth - objectHeight / 2f), EXIT_DURATION);
            flingListener.onScroll(-1f);
        } else if (movedBeyondRightBorder()) {
            onSelected(false, getExitPoint(parentWidth + objectHeight / 2f), EXIT_DURATION);
            flingListener.onScroll(1f);
        } else {
            resetCardViewOnStack();
        }
    }

    private float getCardCenterX() {
        return frame.getX() + halfWidth;
    }

    private float leftBorder() {
        return parentWidth / 4f;
    }

    private float rightBorder() {
        return 3 * parentWidth / 4f;
    }

    private boolean movedBeyondLeftBorder() {
        return getCardCenterX() < leftBorder();
    }

    private boolean movedBeyondRightBorder() {
        return getCardCenterX() > rightBorder();
    }

    /**
     * -1 at or past the left border, 1 at or past the right one, 0 at rest, linear between.
     */
    private float getScrollProgressPercent() {
        if (movedBeyondLeftBorder()) {
            return -1f;
        } else if (movedBeyondRightBorder()) {
            return 1f;
        }
        float zeroToOne = (getCardCenterX() - leftBorder()) / (rightBorder() - leftBorder());
        float restZeroToOne = (objectX + halfWidth - leftBorder()) / (rightBorder() - leftBorder());
        // Measured from the resting centre, so a card at rest reads exactly 0.
        if (zeroToOne < restZeroToOne) {
            return restZeroToOne <= 0 ? -1f : (zeroToOne - restZeroToOne) / restZeroToOne;
        }
        return restZeroToOne >= 1 ? 1f : (zeroToOne - restZeroToOne) / (1f - restZeroToOne);
    }

    /**
     * The y where the card leaves, continuing the line it was dragged along.
     */
    private float getExitPoint(float exitX) {
        float dx = frame.getX() - objectX;
        float dy = frame.getY() - objectY;
        if (dx == 0) {
            return objectY;
        }
        return objectY + dy * (exitX - objectX) / dx;
    }

    private void resetCardViewOnStack() {
        isAnimationRunning = true;
        frame.animate()
                .setDuration(RESET_DURATION)
                .setInterpolator(new OvershootInterpolator(1.5f))
                .x(objectX)
                .y(objectY)
                .rotation(0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        isAnimationRunning = false;
                    }
                });
        flingListener.onScroll(0f);
    }

    /**
     * Flies the card out and, once it is out, tells the listener: first that the card left, then
     * on which side.
     */
    private void onSelected(final boolean isLeft, float exitY, long duration) {
        isAnimationRunning = true;
        float exitX = isLeft ? -objectWidth - objectHeight / 2f : parentWidth + objectHeight / 2f;

        frame.animate()
                .setDuration(duration)
                .setInterpolator(new AccelerateInterpolator())
                .x(exitX)
                .y(exitY)
                .rotation(isLeft ? -rotationDegrees * 2 : rotationDegrees * 2)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        isAnimationRunning = false;
                        flingListener.onCardExited();
                        if (isLeft) {
                            flingListener.leftExit(dataObject);
                        } else {
                            flingListener.rightExit(dataObject);
                        }
                    }
                });
    }

    /**
     * Flies the card out to the left, as a drag past the left border would.
     */
    public void selectLeft() {
        if (!isAnimationRunning) {
            onSelected(true, objectY, EXIT_DURATION);
        }
    }

    /**
     * Flies the card out to the right, as a drag past the right border would.
     */
    public void selectRight() {
        if (!isAnimationRunning) {
            onSelected(false, objectY, EXIT_DURATION);
        }
    }

    protected interface FlingListener {

        void onCardExited();

        void leftExit(Object dataObject);

        void rightExit(Object dataObject);

        void onClick(Object dataObject);

        void onScroll(float scrollProgressPercent);
    }
}
