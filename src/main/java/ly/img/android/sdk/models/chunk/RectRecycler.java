/*
 * Keeps up to 64 spare Rects, which callers take with obtain and hand back with recycle;
 * MultiRect.getRounded also takes its Rects from this pool.
 */
package ly.img.android.sdk.models.chunk;

import android.graphics.Rect;

import java.util.ArrayDeque;

/**
 * A pool of Rect instances.
 */
public final class RectRecycler {
    private static final int MAX_POOL_SIZE = 64;
    private static final ArrayDeque<Rect> POOL = new ArrayDeque<>();

    private RectRecycler() {
    }

    /**
     * Returns an empty Rect.
     */
    public static Rect obtain() {
        Rect rect;
        synchronized (POOL) {
            // The lock covers only the deque; once a rect is taken out it belongs to the caller
            // alone, so clearing it needs no lock.
            rect = POOL.poll();
        }
        if (rect == null) {
            return new Rect();
        }
        rect.setEmpty();
        return rect;
    }

    public static void recycle(Rect rect) {
        if (rect == null) {
            return;
        }
        synchronized (POOL) {
            // Once the pool holds 64 rects, a recycled rect is not kept.
            if (POOL.size() < MAX_POOL_SIZE) {
                POOL.push(rect);
            }
        }
    }
}
