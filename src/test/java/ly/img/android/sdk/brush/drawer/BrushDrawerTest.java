package ly.img.android.sdk.brush.drawer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import ly.img.android.sdk.brush.models.Brush;
import ly.img.android.sdk.utils.RelativeContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Needs real drawing, so it runs with Robolectric's native graphics.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrushDrawerTest {

    @Test
    public void stampIsDrawnCenteredOnThePointAndInsideTheCorrectedBounds() {
        // A 200x100 image: relative sizes are fractions of 100 pixels, so the radius is 10 pixels.
        RelativeContext relativeContext = new RelativeContext(new RectF(0, 0, 200, 100));
        BrushDrawer drawer = new BrushDrawer(new Brush(0.1, 0.02, 1, Color.RED), relativeContext);
        Bitmap image = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);

        drawer.draw(new Canvas(image), 0.25, 0.5);

        // A hard brush stamps opaque white (the color comes from the GL program) on (50, 50).
        assertEquals(Color.WHITE, image.getPixel(50, 50));
        assertEquals(255, Color.alpha(image.getPixel(57, 50)));
        assertEquals(0, Color.alpha(image.getPixel(62, 50)));
        assertEquals(0, Color.alpha(image.getPixel(50, 38)));

        // The bounds of the point, corrected, hold every pixel of the stamp.
        RectF bounds = new RectF(50, 50, 50, 50);
        drawer.correctBounds(bounds);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 100; y++) {
                if (Color.alpha(image.getPixel(x, y)) != 0) {
                    assertTrue(x + "," + y, bounds.contains(x, y) && bounds.contains(x + 1, y + 1));
                }
            }
        }
        assertTrue(bounds.width() < 24);
    }
}
