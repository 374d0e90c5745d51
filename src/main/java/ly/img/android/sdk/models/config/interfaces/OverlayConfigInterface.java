package ly.img.android.sdk.models.config.interfaces;

import android.os.Parcelable;

/**
 * An overlay image the editor can lay over the picture.
 */
public interface OverlayConfigInterface extends Parcelable {
}
