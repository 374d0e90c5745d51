package ly.img.android.sdk.models.state.manager;

import android.os.Parcel;

/**
 * Base of every state model: it knows its event enum, is bound to a settings holder and reports
 * its changes as enum events through the {@link StateHandler} of that holder.
 *
 * @param <EventEnum> the enum of the events this model fires
 */
public abstract class StateObservable<EventEnum extends Enum> {
    /**
     * The enum class of the events; it travels with the parcel, so a restored model knows it too.
     */
    protected final Class<? extends Enum> enumClass;
    /**
     * Config objects hold the editor configuration and never count as changed.
     */
    protected boolean isConfigObject = false;
    private StateHandler stateHandler;

    protected StateObservable(Class<? extends Enum> stateChangeEnumClass) {
        enumClass = stateChangeEnumClass;
    }

    @SuppressWarnings("unchecked")
    protected StateObservable(Parcel in) {
        enumClass = (Class<? extends Enum>) in.readSerializable();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(enumClass);
    }

    /**
     * A frozen copy is a snapshot: it fires no events.
     */
    public boolean isFrozen() {
        return false;
    }

    /**
     * Binds this model to a holder such as a SettingsList; the models of the holder share one
     * StateHandler.
     */
    protected void onBind(SettingsHolderInterface settingsHolder) {
        onBind(StateHandler.of(settingsHolder));
    }

    protected void onBind(StateHandler stateHandler) {
        this.stateHandler = stateHandler;
    }

    /**
     * Returns the model of the given class from the holder this model is bound to.
     *
     * @throws StateUnbindedException if this model is not bound yet
     */
    public <StateClass extends Settings> StateClass getStateModel(Class<StateClass> stateClass) throws StateUnbindedException {
        if (stateHandler == null) {
            throw new StateUnbindedException(getClass() + " is not bound to a settings holder.");
        }
        return stateHandler.getStateModel(stateClass);
    }

    /**
     * Reports the event to the state handler. Unbound models and frozen copies stay silent.
     */
    protected void notifyPropertyChanged(EventEnum event) {
        StateHandler handler = stateHandler;
        if (handler != null && !isFrozen()) {
            handler.dispatchEvent(this, event);
        }
    }
}
