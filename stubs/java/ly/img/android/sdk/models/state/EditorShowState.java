/*
 * Stand-in for the photo-editor SDK's editor-screen state (ly.img.android.sdk.models.state.EditorShowState).
 * The editor screen and its renderer are not rebuilt, so the screen keeps its idle state: no edit
 * mode, no preview drawn, the identity transformation.
 */
package ly.img.android.sdk.models.state;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.sdk.models.chunk.MultiRect;
import ly.img.android.sdk.models.chunk.Transformation;
import ly.img.android.sdk.models.constant.EditMode;
import ly.img.android.sdk.models.state.manager.Settings;
import ly.img.sdk.android.annotations.StateEvents;

/**
 * What the editor screen shows: the image rect in source pixels, the transformation from the image
 * to the screen, the edit mode and whether a preview has been drawn. Nothing here is parceled.
 */
public class EditorShowState extends Settings<EditorShowState.Event> {

    public static final Parcelable.Creator<EditorShowState> CREATOR = new Parcelable.Creator<EditorShowState>() {
        @Override
        public EditorShowState createFromParcel(Parcel source) {
            return new EditorShowState(source);
        }

        @Override
        public EditorShowState[] newArray(int size) {
            return new EditorShowState[size];
        }
    };

    @StateEvents
    public enum Event {
    }

    private final Transformation transformation = new Transformation();

    public EditorShowState() {
        super(Event.class);
    }

    protected EditorShowState(Parcel in) {
        super(in);
    }

    /**
     * The rect of the loaded image in source pixels, empty while its size is unknown.
     */
    public Rect getImageRect() {
        EditorLoadSettings loadSettings = getStateModel(EditorLoadSettings.class);
        int width = loadSettings.getImageSourceWidth();
        int height = loadSettings.getImageSourceHeight();
        return width > 0 && height > 0 ? new Rect(0, 0, width, height) : new Rect();
    }

    /**
     * Writes the image rect, mapped by the transformation, into target.
     */
    public MultiRect getVisibleImageRegion(Transformation transformation, MultiRect target) {
        target.set(getImageRect());
        transformation.mapRect(target);
        return target;
    }

    public Transformation getTransformation() {
        return transformation;
    }

    public EditMode getEditMode() {
        return null;
    }

    public boolean isPreviewReady() {
        return false;
    }

    @Override
    public boolean hasNonDefaults() {
        return false;
    }
}
