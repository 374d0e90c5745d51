package ly.img.android.sdk.models.constant;

/**
 * How an overlay is blended over the image.
 */
public enum BlendMode {
    NORMAL
}
