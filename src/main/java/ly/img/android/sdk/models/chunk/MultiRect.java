package ly.img.android.sdk.models.chunk;

import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayDeque;

/**
 * A RectF taken from a pool: obtain one, and recycle it when done. A recycled rect must not be
 * used any more.
 */
public class MultiRect extends RectF {
    private static final int MAX_POOL_SIZE = 64;
    private static final ArrayDeque<MultiRect> POOL = new ArrayDeque<>();

    private MultiRect() {
        super();
    }

    /**
     * Returns an empty rect.
     */
    public static MultiRect obtain() {
        MultiRect rect;
        synchronized (POOL) {
            rect = POOL.poll();
        }
        if (rect == null) {
            rect = new MultiRect();
        } else {
            rect.setEmpty();
        }
        return rect;
    }

    /**
     * Returns a rect with the values of the given one.
     */
    public static MultiRect obtain(RectF rect) {
        MultiRect multiRect = obtain();
        multiRect.set(rect);
        return multiRect;
    }

    public void recycle() {
        synchronized (POOL) {
            if (POOL.size() < MAX_POOL_SIZE) {
                POOL.push(this);
            }
        }
    }

    /**
     * Moves the rect so that its center lies at the given point; the size stays.
     */
    public void setCenter(float x, float y) {
        offset(x - centerX(), y - centerY());
    }

    /**
     * Moves the rect into the limits without changing its size. A side longer than the limits is
     * centered on them.
     */
    public void setLimits(Rect limits) {
        float dx = 0;
        float dy = 0;
        if (width() > limits.width()) {
            dx = limits.exactCenterX() - centerX();
        } else if (left < limits.left) {
            dx = limits.left - left;
        } else if (right > limits.right) {
            dx = limits.right - right;
        }
        if (height() > limits.height()) {
            dy = limits.exactCenterY() - centerY();
        } else if (top < limits.top) {
            dy = limits.top - top;
        } else if (bottom > limits.bottom) {
            dy = limits.bottom - bottom;
        }
        offset(dx, dy);
    }

    /**
     * Returns the rounded rect in a Rect from {@link RectRecycler}; recycle it there when done.
     */
    public Rect getRounded() {
        Rect rect = RectRecycler.obtain();
        round(rect);
        return rect;
    }
}
