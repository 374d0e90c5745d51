package ly.img.android.sdk.models.chunk;

import android.graphics.Rect;
import android.graphics.RectF;

/**
 * The region a request result covers.
 */
public interface ResultRegionI {
    /**
     * Returns the rounded region in a Rect from {@link RectRecycler}.
     */
    Rect getRect();

    RectF getRectF();
}
