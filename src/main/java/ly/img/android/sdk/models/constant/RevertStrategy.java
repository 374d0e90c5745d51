package ly.img.android.sdk.models.constant;

/**
 * How a revertible field of a Settings is saved and restored.
 */
public enum RevertStrategy {
    /**
     * The value itself is kept.
     */
    PRIMITIVE,
    /**
     * A deep copy made through a Parcel is kept.
     */
    CLONE_REVERT,
    /**
     * A list of layer settings: each element is kept with its own save state.
     */
    SETTINGS_LIST_REVERT,
    /**
     * The value is a Revertible and saves its own state.
     */
    REVERTIBLE_INTERFACE
}
