package ly.img.android.sdk.models.chunk;

import android.graphics.Bitmap;

/**
 * The answer to a source request, as a layer receives it.
 */
public interface SourceRequestAnswerI {
    Bitmap getAsBitmap();
}
