package ly.img.android.sdk.utils;

import android.graphics.RectF;

/**
 * Converts between relative and absolute coordinates on an absolute area, such as an image: a
 * relative x or y of 0 is the area's left or top edge and 1 its right or bottom edge. Relative
 * sizes are fractions of the area's shorter side.
 */
public class RelativeContext {
    private final double left;
    private final double top;
    private final double width;
    private final double height;
    private final double sizeReference;

    public RelativeContext(RectF absoluteArea) {
        left = absoluteArea.left;
        top = absoluteArea.top;
        width = absoluteArea.width();
        height = absoluteArea.height();
        sizeReference = Math.min(width, height);
    }

    public double toAbsoluteX(double relativeX) {
        return left + relativeX * width;
    }

    public double toAbsoluteY(double relativeY) {
        return top + relativeY * height;
    }

    public double toAbsoluteSize(double relativeSize) {
        return relativeSize * sizeReference;
    }

    public double toRelativeSize(double absoluteSize) {
        return absoluteSize / sizeReference;
    }
}
