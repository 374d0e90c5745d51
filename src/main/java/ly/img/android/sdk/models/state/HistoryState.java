package ly.img.android.sdk.models.state;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ly.img.android.sdk.models.state.manager.Settings;
import ly.img.sdk.android.annotations.StateEvents;

/**
 * Keeps the initial save state of each settings class, the baseline of the editing history. The
 * history lives only as long as the editor: it is not parceled, and the settings read back from a
 * parcel save their states again.
 */
public class HistoryState extends Settings<HistoryState.Event> {

    public static final Parcelable.Creator<HistoryState> CREATOR = new Parcelable.Creator<HistoryState>() {
        @Override
        public HistoryState createFromParcel(Parcel source) {
            return new HistoryState(source);
        }

        @Override
        public HistoryState[] newArray(int size) {
            return new HistoryState[size];
        }
    };

    @StateEvents
    public enum Event {
    }

    private final Map<Class<? extends Settings>, SaveState> initialStates = new ConcurrentHashMap<>();

    public HistoryState() {
        super(Event.class);
    }

    protected HistoryState(Parcel in) {
        super(in);
    }

    /**
     * Replaces the initial state kept for the settings class.
     */
    public void saveInitialState(Class<? extends Settings> settingsClass, SaveState saveState) {
        initialStates.put(settingsClass, saveState);
    }

    @Override
    public boolean hasNonDefaults() {
        return false;
    }
}
