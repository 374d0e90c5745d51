package ly.img.android.sdk.models.state;

import java.util.ArrayList;
import java.util.List;

import ly.img.android.sdk.models.state.manager.EventTracker;
import ly.img.android.sdk.models.state.manager.StateObservable;

/**
 * Test tracker: records the events of the models of its settings list.
 */
public class RecordingTracker extends EventTracker {
    public final List<Enum<?>> events = new ArrayList<>();

    @Override
    public void onStateEvent(StateObservable<?> source, Enum<?> event) {
        events.add(event);
    }

    /**
     * Returns the recorded events and starts a new record.
     */
    public List<Enum<?>> take() {
        List<Enum<?>> taken = new ArrayList<>(events);
        events.clear();
        return taken;
    }
}
