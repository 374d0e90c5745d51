/*
 * Builds one soft round brush stamp as a white disc whose alpha fades from the hardness fraction
 * of the radius out to the edge, then stamps it onto an Android Canvas or exposes it through a GL
 * program. The constructor prepares the bitmap, the centring offsets and a per-stamp alpha.
 * setupForGlIfNeeded must run before getBrushGlProgram, because the texture and program fields
 * stay null until it does. draw and correctBounds use the same radius offsets, so stamps are
 * centred on the given point and bounds grow to cover them.
 */
package ly.img.android.sdk.brush.drawer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.WorkerThread;

import javax.microedition.khronos.opengles.GL10;

import ly.img.android.opengl.canvas.GlProgram;
import ly.img.android.opengl.programs.GlProgramBrushDraw;
import ly.img.android.opengl.textures.GlImageTexture;
import ly.img.android.sdk.brush.models.Brush;
import ly.img.android.sdk.utils.RelativeContext;
import ly.img.android.sdk.utils.UnusedBitmapPool;

public class BrushDrawer {
    private final Brush brush;
    private final RelativeContext relativeContext;
    private final double xAbsoluteOffset;
    private final double yAbsoluteOffset;
    /**
     * Per-stamp alpha in 0..255, sized so overlapping stamps across the soft edge add up to
     * roughly full opacity.
     */
    private final int stepAlpha;
    private Paint brushPaint;
    private Bitmap brushBitmap;
    private GlImageTexture brushTexture;
    private GlProgramBrushDraw glProgramBrushDraw;
    private boolean needGlSetup = true;

    /**
     * Generate a new BrushDrawer with a given Brush and a valid RelativeContext
     *
     * @param brush           The brush to draw with
     * @param relativeContext The object to switch between coordinate spaces
     */
    public BrushDrawer(Brush brush, RelativeContext relativeContext) {
        this.brush = brush;
        this.relativeContext = relativeContext;

        brushBitmap = createBrushBitmap();

        // Both offsets equal the absolute radius, so drawing at a point minus the offset centres
        // the bitmap on that point.
        xAbsoluteOffset = relativeContext.toAbsoluteSize(brush.radius);
        yAbsoluteOffset = relativeContext.toAbsoluteSize(brush.radius);

        // Number of overlapping steps across the soft edge, used to spread the alpha
        double fadeLength = (
                (
                        (
                                brush.radius / (Math.max(brush.stepSize, relativeContext.toRelativeSize(1)) * 2)
                        ) * (1 - brush.hardness)
                ) + 1
        );
        // Example: radius 0.05, stepSize 0.005 and hardness 0.5 give 0.05/0.01 = 5, then 5 × 0.5 +
        // 1 = 3.5, and ceil(255/3.5) = 73. Hardness 1 gives fadeLength 1 and alpha 255. The max
        // keeps the step at least one absolute unit expressed in relative space.
        stepAlpha = (int) Math.ceil(255 / fadeLength);

        brushPaint = new Paint();
        brushPaint.setAntiAlias(true);
        brushPaint.setFilterBitmap(true);
        brushPaint.setAlpha(stepAlpha);
    }

    /**
     * Setup the gl texture and program
     */
    public void setupForGlIfNeeded() {
        // Only the first call creates the texture and program. Later calls do nothing.
        if (needGlSetup) {
            needGlSetup = false;
            brushTexture = new GlImageTexture();
            brushTexture.setBehave(GL10.GL_LINEAR, GL10.GL_CLAMP_TO_EDGE);
            brushTexture.setBitmap(brushBitmap);

            glProgramBrushDraw = new GlProgramBrushDraw();
        }
    }

    /**
     * Return the gl program and all uniforms are set up.
     */
    @WorkerThread
    public GlProgram getBrushGlProgram() {
        // If setupForGlIfNeeded has not run, glProgramBrushDraw is null and this call throws a
        // NullPointerException.
        glProgramBrushDraw.use();
        glProgramBrushDraw.setUniformImage(brushTexture);
        // The RGB channels come from the brush colour, scaled to 0..1. The alpha comes from
        // stepAlpha rather than from the colour's own alpha.
        glProgramBrushDraw.setUniformColor(
                (float) Color.red(brush.color) / 255,
                (float) Color.green(brush.color) / 255,
                (float) Color.blue(brush.color) / 255,
                (float) stepAlpha / 255);
        // Passes the diameter, not the radius, in absolute units.
        glProgramBrushDraw.setUniformBrushSize((float) relativeContext.toAbsoluteSize(brush.radius * 2));
        return glProgramBrushDraw;
    }

    private Bitmap createBrushBitmap() {
        // The size is rounded up so the full circle fits. For example, a diameter of 20.3 gives a
        // 21-pixel square.
        Bitmap brushBitmap = UnusedBitmapPool.get().createBitmap(
                (int) Math.ceil(relativeContext.toAbsoluteSize(brush.radius * 2)),
                (int) Math.ceil(relativeContext.toAbsoluteSize(brush.radius * 2)),
                Bitmap.Config.ARGB_8888);
        Canvas brushCanvas = new Canvas(brushBitmap);


        Paint drawGradient = new Paint();
        drawGradient.setStyle(Paint.Style.FILL);
        drawGradient.setAntiAlias(true);
        float radius = (float) relativeContext.toAbsoluteSize(brush.radius);
        // The gradient is opaque white up to hardness × radius and fully transparent at the
        // radius. With radius 10 and hardness 0.5, the solid core reaches 5.
        drawGradient.setShader(new RadialGradient(radius, radius, radius,
                new int[]{0xffffffff, 0x00ffffff},
                new float[]{(float) brush.hardness, 1},
                Shader.TileMode.CLAMP));
        brushCanvas.drawCircle(radius, radius, radius, drawGradient);

        // The immutable copy is kept, and the pooled bitmap goes back to the pool for reuse.
        Bitmap copied = brushBitmap.copy(Bitmap.Config.ARGB_8888, false);
        UnusedBitmapPool.get().recycle(brushBitmap);
        return copied;
    }


    /**
     * Draw the brush step with given coordinates to a canvas.
     *
     * @param canvas The canvas
     * @param x      The x coordinate in relative space
     * @param y      The y coordinate in relative space
     */
    void draw(Canvas canvas, double x, double y) {
        // A null canvas is skipped without drawing anything.
        if (canvas != null) {
            canvas.drawBitmap(
                    brushBitmap,
                    (float) (relativeContext.toAbsoluteX(x) - xAbsoluteOffset),
                    (float) (relativeContext.toAbsoluteY(y) - yAbsoluteOffset),
                    brushPaint);
        }
    }

    /**
     * Correct the given bounds with the brush size or offset.
     *
     * @param bounds The bounds
     */
    void correctBounds(RectF bounds) {
        // Each side grows by a 1-unit margin plus the radius. Right becomes right + 1 + 2r − r.
        // With r = 10, a horizontal span of 100..200 becomes 89..211.
        bounds.set(
                (float) (
                        bounds.left - 1 -
                                xAbsoluteOffset
                ),
                (float) (
                        bounds.top - 1 -
                                yAbsoluteOffset
                ),
                (float) (
                        bounds.right + 1 +
                                relativeContext.toAbsoluteSize(brush.radius * 2) -
                                xAbsoluteOffset
                ),
                (float) (
                        bounds.bottom + 1 +
                                relativeContext.toAbsoluteSize(brush.radius * 2)
                                - yAbsoluteOffset
                )
        );
    }
}
