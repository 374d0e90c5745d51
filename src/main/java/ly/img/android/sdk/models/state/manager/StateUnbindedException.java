package ly.img.android.sdk.models.state.manager;

/**
 * Thrown when a state model asks for another model before it is bound to a settings holder.
 */
public class StateUnbindedException extends RuntimeException {
    public StateUnbindedException(String message) {
        super(message);
    }
}
