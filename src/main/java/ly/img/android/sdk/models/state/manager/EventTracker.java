package ly.img.android.sdk.models.state.manager;

import android.os.Parcel;

import ly.img.sdk.android.annotations.StateEvents;

/**
 * A settings that tracks the events of the models it is bound with (SettingsList.setEventTracker).
 * Subclasses decide what to record in {@link #onStateEvent(StateObservable, Enum)}.
 */
public abstract class EventTracker extends Settings<EventTracker.Event> implements EventHandlerInterface {

    @StateEvents
    public enum Event {
    }

    protected EventTracker() {
        super(Event.class);
    }

    protected EventTracker(Parcel in) {
        super(in);
    }

    @Override
    public boolean hasNonDefaults() {
        return false;
    }
}
