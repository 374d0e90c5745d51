/*
 * Describes one region request: a float rectangle, a sampling factor, a matrix, preview and
 * imprecise flags, and a lazily created RequestResult for the answer. The request is its own
 * result region. generateSourceRequest derives a follow-up request whose base sampling is this
 * request's combined sampling, so the factors multiply along a chain of requests.
 */
package ly.img.android.sdk.models.chunk;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

public class Request implements RequestI, ResultRegionI {

    private RectF rect = new RectF();
    private float sourceResize = 1f;
    private boolean previewMode = true;
    private boolean impreciseRequest = false;
    private Matrix matrix;
    private RequestResultI result;
    /**
     * Base sampling taken from the parent request; it is fixed at construction and multiplied into
     * getSourceSampling.
     */
    private final float preStepSourceResize;


    public Request(boolean previewMode) {
        preStepSourceResize = 1f;
        sourceResize = 1f;
        matrix = new Matrix();
        this.previewMode = previewMode;
    }


    private Request(Request request) {
        preStepSourceResize = request.getSourceSampling();
        sourceResize = 1f;
        matrix = new Matrix();
        previewMode = request.previewMode;
    }

    @Override
    public void setRect(Rect rect) {
        // The Rect is copied, so later changes to the caller's Rect do not reach this request.
        this.rect = new RectF(rect);
    }

    @Override
    public void setRect(RectF rect) {
        // Keeps the caller's RectF itself, so later edits the caller makes to it apply here too.
        this.rect = rect;
    }

    @Override
    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    @Override
    public void setPreviewMode(boolean preview) {
        previewMode = preview;
    }

    @Override
    public void setImpreciseRequest(boolean impreciseRequest) {
        this.impreciseRequest = impreciseRequest;
    }

    @Override
    public void setSourceSampling(float sourceSampleSize) {
        this.sourceResize = sourceSampleSize;
    }

    @Override
    public float getSourceSampling() {
        // Example: a parent base of 0.5 and a sampling of 0.5 set here give 0.25.
        return sourceResize * preStepSourceResize;
    }

    @Override
    public Matrix getMatrix() {
        return matrix;
    }

    @Override
    public ResultRegionI getResultRegion() {
        return this;
    }

    @Override
    public Rect getRect() {
        // Each edge is rounded by RectF.round, so an edge at 10.5 becomes 11.
        Rect rect = RectRecycler.obtain();
        this.rect.round(rect);
        return rect;
    }

    @Override
    public RectF getRectF() {
        return new RectF(rect);
    }

    @Override
    public boolean getPreviewMode() {
        return previewMode;
    }

    @Override
    public boolean isImpreciseRequest() {
        return impreciseRequest;
    }

    @Override
    public RequestResultI getRequestResult() {
        // Created once and then reused. Since result takes part in equals, equality can change
        // after this first call.
        if (result == null) {
            result = new RequestResult();
        }
        return result;
    }

    @Override
    public RequestI generateSourceRequest() {
        // The derived request starts with the combined sampling as its base, its own sampling of 1
        // and an identity matrix, which is not copied from this one.
        RequestI sourceRequest = new Request(this);
        sourceRequest.setImpreciseRequest(impreciseRequest);
        sourceRequest.setPreviewMode(getPreviewMode());
        sourceRequest.setRect(getRect());

        return sourceRequest;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Request request = (Request) o;

        if (Float.compare(request.preStepSourceResize, preStepSourceResize) != 0) return false;
        if (Float.compare(request.sourceResize, sourceResize) != 0) return false;
        if (previewMode != request.previewMode) return false;
        if (rect != null ? !rect.equals(request.rect) : request.rect != null) return false;
        if (matrix != null ? !matrix.equals(request.matrix) : request.matrix != null) return false;
        return result != null ? result.equals(request.result) : request.result == null;

    }

    @Override
    public int hashCode() {
        int result1 = (preStepSourceResize != +0.0f ? Float.floatToIntBits(preStepSourceResize) : 0);
        result1 = 31 * result1 + (rect != null ? rect.hashCode() : 0);
        result1 = 31 * result1 + (sourceResize != +0.0f ? Float.floatToIntBits(sourceResize) : 0);
        result1 = 31 * result1 + (matrix != null ? matrix.hashCode() : 0);
        result1 = 31 * result1 + (previewMode ? 1 : 0);
        result1 = 31 * result1 + (result != null ? result.hashCode() : 0);
        return result1;
    }
}
