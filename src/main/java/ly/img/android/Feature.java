package ly.img.android;

/**
 * The licensed features of the photo editor (PESDK.hasFeature).
 */
public enum Feature {
    TRANSFORM,
    OVERLAY
}
