package ly.img.android.sdk.models.constant;

/**
 * When the editor opens the crop tool on its own after an image is loaded.
 */
public enum ForceCrop {
    /**
     * When the configured fixed aspect does not match the image.
     */
    SHOW_WHEN_CROP_UNMATCHED,
    /**
     * Every time.
     */
    SHOW_ALWAYS
}
