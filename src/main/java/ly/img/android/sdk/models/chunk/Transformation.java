/*
 * Extends an Android Matrix with helpers that read it back as scale, rotation, flip and
 * translation. Other helpers build it from those parts, map rectangles while leaving out or making
 * up for the rotation, and blend two instances for animation. Rotation is measured by mapping two
 * fixed reference vectors and comparing their angles. The rect helpers size a rectangle from that
 * angle and getScale, and place it at a mapped centre point. Scratch buffers and the cached
 * inverse are reused per instance, so returned arrays and matrices are overwritten by later calls
 * on the same instance.
 */
package ly.img.android.sdk.models.chunk;

import android.animation.TypeEvaluator;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Size;

import java.math.BigDecimal;

public class Transformation extends Matrix {
    public static final Evaluator EVALUATOR = new Evaluator();
    /**
     * Two vectors from the origin, (1000, 0) and (0, 1000), whose mapped directions give the
     * horizontal and vertical axis angles.
     */
    private static final float[] REF_POS = new float[]{0, 0, 1000, 0, 0, 0, 0, 1000};
    private final float[] rotationRef = new float[8];
    private Matrix transformAllocation = null;
    private Transformation inverse = null;
    /**
     * Buffer returned by getValues; each later read on this instance overwrites it.
     */
    private float[] values = new float[9];
    private float[] centerPointAllocation = new float[]{0, 0};

    public Transformation() {
        super();
    }

    public Transformation(Matrix matrix) {
        super(matrix);
    }

    public Transformation(@Size(9) float[] values) {
        this();
        setValues(values);
    }

    /**
     * The diagonal scale entries are divided and all the others are subtracted, so a with scale 2
     * and b with scale 6 give scale 3. The result is built from b's values buffer.
     */
    public static Transformation calculateDiff(Transformation a, Transformation b) {
        float[] aF = a.getValues();
        float[] bF = b.getValues();

        bF[0] /= aF[0];
        bF[1] -= aF[1];
        bF[2] -= aF[2];
        bF[3] -= aF[3];
        bF[4] /= aF[4];
        bF[5] -= aF[5];
        bF[6] -= aF[6];
        bF[7] -= aF[7];
        bF[8] -= aF[8];
        return new Transformation(bF);
    }

    /**
     * Worked case: a 90 degree rotation maps the horizontal vector to 90 degrees and the vertical
     * one to 180 minus 90, also 90, so it is not flipped. A mirror scale(-1, 1) gives 180 and 0, a
     * gap over 45, so it counts as flipped. It then returns (360 - 180) % 360 = 180, or (540 -
     * 180) % 360 = 0 when useRotationAndFlip is set.
     */
    private synchronized float getRotation(boolean useRotationAndFlip) {
        System.arraycopy(REF_POS, 0, rotationRef, 0, 8);

        mapPoints(rotationRef);
        float dxHori = rotationRef[2] - rotationRef[0];
        float dyHori = rotationRef[3] - rotationRef[1];
        float dxVert = rotationRef[6] - rotationRef[4];
        float dyVert = rotationRef[7] - rotationRef[5];
        float rotationHori = (float) Math.toDegrees(Math.atan2(dyHori, dxHori));
        float rotationVert = (float) Math.toDegrees(Math.atan2(dyVert, dxVert)) - 90f;
        rotationHori = rotationHori < 0 ? rotationHori + 360 : rotationHori;
        rotationVert = rotationVert < 0 ? rotationVert + 360 : rotationVert;
        boolean isFlipped = Math.abs(rotationVert - rotationHori) > 45f;
        if (useRotationAndFlip) {
            if (isFlipped) {
                rotationHori = (540 - rotationHori) % 360;
            }
        } else {
            if (isFlipped) {
                rotationHori = (360 - rotationHori) % 360;
            }
        }
        return rotationHori;
    }

    public synchronized float getRotation() {
        return getRotation(false);
    }

    public synchronized float getRotationPostFlip() {
        return getRotation(true);
    }

    public boolean isHorizontalFlipped() {
        // Only the sign of the x scale entry is read, so a 180 degree rotation with no mirror also
        // reports true.
        getValues(values);
        return values[0] < 0;
    }

    public boolean isVerticalFlipped() {
        getValues(values);
        return values[4] < 0;
    }

    public boolean isFlipped() {
        getValues(values);
        // True when the scale/rotation part has a negative determinant, that is, it mirrors. A
        // rotation alone, 180 degrees included, counts as not flipped.
        return values[0] * values[4] - values[1] * values[3] < 0;
    }

    public float[] getTranslation() {
        float[] matrixTxTy = new float[]{0, 0};
        // Mapping the origin yields the translation of an affine matrix; a new array is returned
        // on each call.
        mapPoints(matrixTxTy);

        return matrixTxTy;
    }

    public float getScale() {
        // mapRadius gives the mean scale and ignores rotation, so a uniform scale of 2 at any
        // angle returns 2.
        return mapRadius(1f);
    }

    public Transformation getInverted() {
        // One inverse object per instance is recomputed on each call, so all callers share it.
        Transformation transformation = inverse;
        if (transformation == null) {
            transformation = new Transformation();
            inverse = transformation;
        }
        invert(transformation);
        return transformation;
    }

    public float[] getValues() {
        super.getValues(values);
        return values;
    }

    public void set(Transformation a, Transformation b, float percent) {
        float[] aData = a.getValues();
        float[] bData = b.getValues();
        int len = bData.length;
        for (int i = 0; i < len; i++) {
            // Linear blend per entry: percent 0 gives a and 1 gives b, so scale entries of 1 and 3
            // at 0.5 give 2. The results are written into b's values buffer.
            bData[i] = bData[i] * percent + aData[i] * (1 - percent);
        }
        setValues(bData);
    }

    public void setTo(float scale, float rotation, boolean flipped, float[] translation, float[] scalePoint) {
        Matrix dummy = transformAllocation;
        if (dummy == null) {
            dummy = new Matrix();
            transformAllocation = dummy;
        }
        dummy.reset();
        // With one point pair this is a pure translation that moves translation onto scalePoint,
        // so (10, 10) onto (0, 0) shifts by (-10, -10). The scale and rotation that follow both
        // pivot on scalePoint.
        dummy.setPolyToPoly(translation, 0, scalePoint, 0, 1);
        dummy.postScale(flipped ? -scale : scale, scale, scalePoint[0], scalePoint[1]);
        dummy.postRotate(flipped ? 360 - rotation : rotation, scalePoint[0], scalePoint[1]);
        set(dummy);
    }

    public void mapRectWithoutRotation(RectF rect, boolean invert) {
        float[] center = new float[]{rect.centerX(), rect.centerY()};
        // invert swaps width and height. A 100 by 50 rect at scale 2 becomes 200 by 100 when
        // invert is false and 100 by 200 when it is true, centred on the mapped centre.
        float sX = mapRadius(invert ? rect.height() : rect.width()) / 2f;
        float sY = mapRadius(invert ? rect.width() : rect.height()) / 2f;

        mapPoints(center);

        rect.set(
                center[0] - sX,
                center[1] - sY,
                center[0] + sX,
                center[1] + sY
        );
    }

    public void mapRectInside(RectF rect, boolean fill) {
        float scale = getScale();
        float rotation = getRotation();

        MultiRect rotatedRect = MultiRect.obtain(rect);
        Matrix matrix = new Matrix();
        matrix.setRotate(rotation);
        matrix.mapRect(rotatedRect);

        // The centre comes from the rect mapped by the full matrix, so translation is included.
        MultiRect rectTranslationCorrection = MultiRect.obtain(rect);
        mapRect(rectTranslationCorrection);

        // Only the size of the rotated bounds matters here. fill takes the smaller ratio of
        // original to rotated size and otherwise the larger; for a 100 square at 45 degrees both
        // ratios are about 100 / 141.4 = 0.707.
        scale *= fill ? Math.min(rect.width() / rotatedRect.width(), rect.height() / rotatedRect.height())
                : Math.max(rect.width() / rotatedRect.width(), rect.height() / rotatedRect.height());

        float scaledWidthHalf = (rect.width() / 2f) * scale;
        float scaledHeightHalf = (rect.height() / 2f) * scale;
        float cX = rectTranslationCorrection.centerX();
        float cY = rectTranslationCorrection.centerY();
        rect.left = cX - scaledWidthHalf;
        rect.top = cY - scaledHeightHalf;
        rect.right = cX + scaledWidthHalf;
        rect.bottom = cY + scaledHeightHalf;

        rotatedRect.recycle();
        rectTranslationCorrection.recycle();
    }

    /**
     * Overwrites rect with the rotated bounds of its own size, sizes it against holderRect, then
     * centres it on the mapped centre of holderRect. Rect.centerX is an integer, so a holder from
     * 0 to 5 has centre 2.
     */
    public synchronized void mapRectInside(RectF rect, Rect holderRect, boolean fill) {
        float scale = getScale();
        float rotation = getRotation();

        float scaledWidthHalf = rect.width() / 2f;
        float scaledHeightHalf = rect.height() / 2f;

        Matrix matrix = transformAllocation;

        if (matrix == null) {
            matrix = new Matrix();
            transformAllocation = matrix;
        } else {
            matrix.reset();
        }

        matrix.setRotate(rotation);
        matrix.mapRect(rect);

        scale *= fill ? Math.min(holderRect.width() / rect.width(), holderRect.height() / rect.height())
                : Math.max(holderRect.width() / rect.width(), holderRect.height() / rect.height());

        scaledWidthHalf *= scale;
        scaledHeightHalf *= scale;

        centerPointAllocation[0] = holderRect.centerX();
        centerPointAllocation[1] = holderRect.centerY();

        mapPoints(centerPointAllocation);
        float cX = centerPointAllocation[0];
        float cY = centerPointAllocation[1];

        rect.left = cX - scaledWidthHalf;
        rect.top = cY - scaledHeightHalf;
        rect.right = cX + scaledWidthHalf;
        rect.bottom = cY + scaledHeightHalf;
    }

    public void reverseMapRect(RectF rect, BigDecimal aspect) {
        reverseMapRect(rect, aspect.doubleValue());
    }

    /**
     * Widens rect to the aspect around its centre, shrinks it so that its rotation by minus the
     * current angle fits, divides by the current scale and centres it on the inverse-mapped
     * centre.
     */
    public void reverseMapRect(RectF rect, double aspect) {
        float scale = 1f / getScale();
        float rotation = getRotation();

        Matrix matrix = transformAllocation;

        if (matrix == null) {
            matrix = new Matrix();
            transformAllocation = matrix;
        } else {
            matrix.reset();
        }

        matrix.setRotate(-rotation);

        double currentHeight = rect.height();
        double currentWidth = rect.width();

        // Aspect 2 on a 100 square gives 200 by 100, and aspect 0.5 gives 100 by 200.
        double newWidth = aspect >= 1 ? aspect * currentHeight : currentWidth;
        double newHeight = aspect < 1 ? currentWidth / aspect : currentHeight;

        float halfWidth = (float) (newWidth / 2);
        float halfHeight = (float) (newHeight / 2);
        float cX = rect.centerX();
        float cY = rect.centerY();

        rect.top = cY - halfHeight;
        rect.left = cX - halfWidth;
        rect.right = cX + halfWidth;
        rect.bottom = cY + halfHeight;

        MultiRect rotatedRect = MultiRect.obtain(rect);
        matrix.mapRect(rotatedRect);

        scale *= Math.min(rect.width() / rotatedRect.width(), rect.height() / rotatedRect.height());

        float scaledWidthHalf = (rect.width() / 2f) * scale;
        float scaledHeightHalf = (rect.height() / 2f) * scale;

        rotatedRect.set(rect);
        getInverted().mapRect(rotatedRect);

        cX = rotatedRect.centerX();
        cY = rotatedRect.centerY();

        rect.left = cX - scaledWidthHalf;
        rect.top = cY - scaledHeightHalf;
        rect.right = cX + scaledWidthHalf;
        rect.bottom = cY + scaledHeightHalf;

        rotatedRect.recycle();
    }

    /**
     * Lets property animators blend Transformation values. evaluate returns the same shared
     * instance each time, so a caller that keeps it across frames sees it change.
     */
    public static class Evaluator implements TypeEvaluator<Transformation> {
        private Transformation transformation = new Transformation();

        private Evaluator() {}

        @Override
        public Transformation evaluate(float fraction, Transformation startValue, Transformation endValue) {
            transformation.set(startValue, endValue, fraction);

            return transformation;
        }
    }
}
