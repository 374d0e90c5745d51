/*
 * Plays an undo for a swiped card. The previous card slides back to the current card's saved
 * position while the current card shrinks behind it. The constructor records the current frame's
 * x/y as the return target. The undo then runs through madeUndo and onSelected, which report start
 * and, for a non-left undo, completion through UndoFlingListener. isAnimationRunning blocks a new
 * undo until the current one ends.
 */
package com.evroren.lib.ui.views.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

public class UndoFlingCardListener {

    private View frame = null;
    private View nextFrame = null;
    private final Object dataObject;
    private final float objectX;
    private final float objectY;

    private boolean isAnimationRunning = false;

    private final UndoFlingListener mFlingListener;

    public UndoFlingCardListener(View frame, View nextFrame, Object itemAtPosition, UndoFlingListener flingListener) {
        this.frame = frame;
        this.nextFrame = nextFrame;
        // The position is taken at construction. Frame moves made later do not change the target.
        this.objectX = frame.getX();
        this.objectY = frame.getY();
        this.dataObject = itemAtPosition;
        this.mFlingListener = flingListener;
    }


    public void madeUndo(){
        // A second undo request is ignored while an earlier one is still animating.
        if(isAnimationRunning) return;
        // isLeft false means the completion callbacks fire at the end. The duration is 600 ms.
        onSelected(false,600);

    }

    public void onSelected(final boolean isLeft, long duration){
        // With either view missing, nothing animates and the running flag stays false.
        if(nextFrame==null || frame==null){
            return;
        }

        isAnimationRunning = true;
        nextFrame.setScaleX(1f);
        nextFrame.setScaleY(1f);
        nextFrame.setAlpha(1f);
        // The returning card is reset to full size and opacity and drawn above the current card.
        nextFrame.bringToFront();

        frame.setScaleX(1f);
        frame.setScaleY(1f);
        frame.invalidate();

        nextFrame.animate()
                .setDuration(duration)
                .setInterpolator(new AccelerateInterpolator())
                .x(objectX)
                .y(objectY)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        mFlingListener.onRightEnterStart(dataObject);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Only a non-left undo reports completion: onCardEntered, then rightEnter.
                        // The running flag is cleared in both cases.
                        if(!isLeft){
                            mFlingListener.onCardEntered();
                            mFlingListener.rightEnter(dataObject);
                        }
                        isAnimationRunning = false;
                    }
                })
                .rotation(0);

        // The current card shrinks to half size and moves to the saved x only. Its y is left where
        // it is.
        frame.animate()
                .setDuration(duration)
                .scaleX(0.5f)
                .scaleY(0.5f)
                .setInterpolator(new AccelerateInterpolator())
                .x(objectX)
                .rotation(0);
    }


    protected interface UndoFlingListener {

        void onRightEnterStart(Object dataObject);

        void rightEnter(Object dataObject);

        void onCardEntered();
    }

}
