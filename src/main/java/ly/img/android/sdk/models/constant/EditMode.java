package ly.img.android.sdk.models.constant;

/**
 * What the editor screen is editing.
 */
public enum EditMode {
    TRANSFORM
}
