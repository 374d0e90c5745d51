/*
 * Holds the bitmap answer to a request and reports its memory size. markInvalid flags it as only a
 * memory holder, and no shown code clears that flag again.
 */
package ly.img.android.sdk.models.chunk;

import android.graphics.Bitmap;
import android.renderscript.RenderScript;

import ly.img.android.PESDK;

public class RequestResult implements RequestResultI, SourceRequestAnswerI {

    private final RenderScript rs = PESDK.getAppRsContext();
    private Bitmap bitmap = null;
    private boolean hasAllocationResult = false;
    private boolean onlyMemoryHolder = false;

    @Override
    public void setResult(Bitmap bitmap) {
        // A new bitmap resets the allocation flag, which equals and hashCode compare along with
        // the bitmap.
        hasAllocationResult = false;
        this.bitmap = bitmap;
    }

    @Override
    public SourceRequestAnswerI getRequestAnswer() {
        return this;
    }

    @Override
    public Bitmap getAsBitmap() {
        return bitmap;
    }

    @Override
    public void recycle() {
        // Recycles the bitmap but keeps the reference, so getAsBitmap still returns it afterwards.
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RequestResult that = (RequestResult) o;

        if (hasAllocationResult != that.hasAllocationResult) return false;
        return bitmap != null ? bitmap.equals(that.bitmap) : that.bitmap == null;

    }

    @Override
    public int hashCode() {
        int result = bitmap != null ? bitmap.hashCode() : 0;
        result = 31 * result + (hasAllocationResult ? 1 : 0);
        return result;
    }

    @Override
    public int getByteSize() {
        // Zero when no bitmap is set; a 100 by 100 ARGB_8888 bitmap gives 40000.
        return bitmap != null ? bitmap.getByteCount() : 0;
    }

    @Override
    public void markInvalid() {
        onlyMemoryHolder = true;
    }

    @Override
    public boolean isOnlyMemoryHolder() {
        return onlyMemoryHolder;
    }

}
