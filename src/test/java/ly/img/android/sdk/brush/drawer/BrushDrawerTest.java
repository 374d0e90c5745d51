/*
 * Checks that BrushDrawer draws a square stamp centred on a point given in image-relative
 * coordinates, and that correctBounds grows a rectangle just enough to cover that stamp.
 */
package ly.img.android.sdk.brush.drawer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ly.img.android.sdk.brush.models.Brush;
import ly.img.android.sdk.utils.RelativeContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BrushDrawerTest {

    /** Records where the stamp is drawn. */
    private static class RecordingCanvas extends Canvas {
        Bitmap stamp;
        float left;
        float top;

        RecordingCanvas(Bitmap target) {
            super(target);
        }

        /**
         * Records instead of drawing, keeping only the last bitmap and its top-left corner, so the
         * test sees where the final stamp was placed.
         */
        @Override
        public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
            stamp = bitmap;
            this.left = left;
            this.top = top;
        }
    }

    @Test
    public void stampIsDrawnCenteredOnThePointAndInsideTheCorrectedBounds() {
        // A 200x100 image: relative sizes are fractions of 100 pixels, so the radius is 10 pixels.
        RelativeContext relativeContext = new RelativeContext(new RectF(0, 0, 200, 100));
        BrushDrawer drawer = new BrushDrawer(new Brush(0.1, 0.02, 1, Color.RED), relativeContext);
        RecordingCanvas canvas = new RecordingCanvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));

        // The point (0.25, 0.5) is scaled by the image's width of 200 and height of 100 to (50,
        // 50). With a 10 pixel radius, the stamp's corner lands at (40, 40).
        drawer.draw(canvas, 0.25, 0.5);

        // A 20 pixel stamp centred on (50, 50).
        assertEquals(20, canvas.stamp.getWidth());
        assertEquals(20, canvas.stamp.getHeight());
        assertEquals(40f, canvas.left, 0.01f);
        assertEquals(40f, canvas.top, 0.01f);

        // The bounds of the point, corrected, hold the whole stamp and little more.
        RectF bounds = new RectF(50, 50, 50, 50);
        drawer.correctBounds(bounds);
        assertTrue(bounds.contains(new RectF(canvas.left, canvas.top,
                canvas.left + canvas.stamp.getWidth(), canvas.top + canvas.stamp.getHeight())));
        // A 20 pixel stamp inside a bound under 24 pixels wide leaves less than 2 pixels of slack
        // on each side.
        assertTrue(bounds.width() < 24);
    }
}
