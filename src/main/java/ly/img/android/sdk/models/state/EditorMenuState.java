/*
 * Records the tool the editor's menu last opened, and reports Event.TOOL_OPENED each time
 * openMainTool is called. The class does not override writeToParcel, so a parcel carries only the
 * base Settings state.
 */
package ly.img.android.sdk.models.state;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.sdk.models.state.manager.Settings;
import ly.img.android.sdk.tools.AbstractEditorTool;
import ly.img.sdk.android.annotations.StateEvents;

/**
 * Which tool the editor's menu has open. It belongs to the open editor and is not parceled.
 */
public class EditorMenuState extends Settings<EditorMenuState.Event> {

    public static final Parcelable.Creator<EditorMenuState> CREATOR = new Parcelable.Creator<EditorMenuState>() {
        @Override
        public EditorMenuState createFromParcel(Parcel source) {
            return new EditorMenuState(source);
        }

        @Override
        public EditorMenuState[] newArray(int size) {
            return new EditorMenuState[size];
        }
    };

    @StateEvents
    public enum Event {
        TOOL_OPENED
    }

    private AbstractEditorTool mainTool;

    public EditorMenuState() {
        super(Event.class);
    }

    protected EditorMenuState(Parcel in) {
        // Nothing of this class's own state is read back, so mainTool is null in an instance
        // rebuilt from a Parcel.
        super(in);
    }

    public void openMainTool(AbstractEditorTool tool) {
        // The field is set before the notification, so anything that reacts to TOOL_OPENED finds
        // the new tool already in place.
        mainTool = tool;
        notifyPropertyChanged(Event.TOOL_OPENED);
    }

    @Override
    public boolean hasNonDefaults() {
        return false;
    }
}
