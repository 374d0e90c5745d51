/*
 * Declares a request result's operations: setting its bitmap, giving its answer, reporting its
 * byte size, marking it invalid and releasing it.
 */
package ly.img.android.sdk.models.chunk;

import android.graphics.Bitmap;

/**
 * The result of a request.
 */
public interface RequestResultI {
    void setResult(Bitmap bitmap);

    SourceRequestAnswerI getRequestAnswer();

    void recycle();

    int getByteSize();

    void markInvalid();

    boolean isOnlyMemoryHolder();
}
