package ly.img.android.sdk.models.config.interfaces;

import android.os.Parcelable;

import java.math.BigDecimal;

/**
 * A crop aspect the editor offers.
 */
public interface AspectConfigInterface extends Parcelable {
    /**
     * True for the free crop, which has no fixed aspect.
     */
    boolean isFreeCrop();

    /**
     * The aspect as width / height; the free crop answers -1.
     */
    BigDecimal getAspect();
}
