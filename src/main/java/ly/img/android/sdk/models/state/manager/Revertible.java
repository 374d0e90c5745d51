package ly.img.android.sdk.models.state.manager;

/**
 * A value that saves and restores its own state, for fields saved with
 * RevertStrategy.REVERTIBLE_INTERFACE.
 */
public interface Revertible {
    Object createSaveState();

    void revertState(Object saveState);
}
