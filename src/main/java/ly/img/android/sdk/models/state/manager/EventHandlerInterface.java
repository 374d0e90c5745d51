package ly.img.android.sdk.models.state.manager;

/**
 * Receives the events of the state models. A SettingsList names the class of its event processor
 * (setEventProcessor); the StateHandler creates one instance of it through its no-argument
 * constructor and hands it every event.
 */
public interface EventHandlerInterface {
    void onStateEvent(StateObservable<?> source, Enum<?> event);
}
