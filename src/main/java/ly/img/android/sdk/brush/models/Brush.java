package ly.img.android.sdk.brush.models;

import android.support.annotation.ColorInt;

/**
 * A round brush. Sizes are relative (see RelativeContext).
 */
public class Brush {
    /**
     * Radius of the brush stamp.
     */
    public final double radius;
    /**
     * Distance between two stamps along a stroke.
     */
    public final double stepSize;
    /**
     * Part of the radius, 0 to 1, that is fully opaque before the edge fades out.
     */
    public final double hardness;
    @ColorInt
    public final int color;

    public Brush(double radius, double stepSize, double hardness, @ColorInt int color) {
        this.radius = radius;
        this.stepSize = stepSize;
        this.hardness = hardness;
        this.color = color;
    }
}
