package ly.img.android.sdk.models.chunk;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * A request for a region of an image, with its sampling, matrix and result.
 */
public interface RequestI {
    void setRect(Rect rect);

    void setRect(RectF rect);

    void setMatrix(Matrix matrix);

    void setPreviewMode(boolean preview);

    void setImpreciseRequest(boolean impreciseRequest);

    void setSourceSampling(float sourceSampleSize);

    float getSourceSampling();

    Matrix getMatrix();

    ResultRegionI getResultRegion();

    boolean getPreviewMode();

    boolean isImpreciseRequest();

    RequestResultI getRequestResult();

    /**
     * Returns the request for the source of this request.
     */
    RequestI generateSourceRequest();
}
