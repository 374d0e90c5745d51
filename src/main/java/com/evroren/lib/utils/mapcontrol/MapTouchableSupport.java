/*
 * A frame layout wraps the map view and notes each touch action passing through it in static
 * flags, then forwards the event unchanged. Any code can read the flags through the static
 * getters. The moved flag clears itself 100 ms after the last move.
 */
package com.evroren.lib.utils.mapcontrol;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class MapTouchableSupport extends FrameLayout {
    /**
     * Static fields hold one state shared by every instance and every caller.
     */
    private static boolean mapIsTouched = false;
    /**
     * Set on each down action and only ever set to true here.
     */
    private static boolean mapWasTouched = false;
    private static boolean mapWasMoved = false;
    private Runnable runnable;
    private Handler handler = new Handler();

    /**
     * Instantiates a new Map touchable support.
     *
     * @param context the context
     */
    public MapTouchableSupport(Context context) {
        super(context);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mapIsTouched = true;
                mapWasTouched = true;
                break;

            case MotionEvent.ACTION_MOVE:
                // Each move cancels the pending reset and posts a new one. With moves at 0 ms and
                // 60 ms, the flag clears at 160 ms.
                mapWasMoved = true;
                stopCallback();
                cancelMovingState();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mapIsTouched = false;
                break;
        }
        // Always delegates, so the wrapped map still receives every gesture.
        return super.dispatchTouchEvent(ev);
    }

    private void cancelMovingState() {
        runnable = new Runnable() {
            @Override
            public void run() {
                mapWasMoved = false;

            }
        };

        // The handler was made with no looper argument, so the reset runs on the looper of the
        // thread that built this view.
        handler.postDelayed(runnable, 100);
    }

    private void stopCallback(){
        // The runnable stays null until the first move has been handled.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * Map is touched boolean.
     *
     * @return the boolean
     */
    public static boolean mapIsTouched() {
        return mapIsTouched;
    }

    /**
     * Map was touched boolean.
     *
     * @return the boolean
     */
    public static boolean mapWasTouched() {
        return mapWasTouched;
    }

    /**
     * Map was moved boolean.
     *
     * @return the boolean
     */
    public static boolean mapWasMoved() {
        return mapWasMoved;
    }
}
