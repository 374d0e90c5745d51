package ly.img.android.sdk.utils;

import android.graphics.Matrix;
import android.view.MotionEvent;

/**
 * A touch event whose positions are mapped into another coordinate space, such as from the screen
 * into the image.
 */
public class TransformedMotionEvent {
    private final MotionEvent event;
    private final Matrix transformation;

    public TransformedMotionEvent(MotionEvent event, Matrix transformation) {
        this.event = event;
        this.transformation = transformation;
    }

    /**
     * The mapped x and y of the pointer at the index.
     */
    public float[] getPosition(int pointerIndex) {
        float[] position = {event.getX(pointerIndex), event.getY(pointerIndex)};
        transformation.mapPoints(position);
        return position;
    }
}
