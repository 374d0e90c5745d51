/*
 * Holds the camera's export target as three fields, with DCIM, an empty folder and an empty prefix
 * as defaults. Each setter changes its fields, reports Event.EXPORT through notifyPropertyChanged
 * and returns this for chaining. In a Parcel the fields follow the base Settings state in one
 * fixed order.
 */
package ly.img.android.sdk.models.state;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.sdk.models.constant.Directory;
import ly.img.android.sdk.models.state.manager.Settings;
import ly.img.sdk.android.annotations.StateEvents;

/**
 * Where the camera saves the picture it takes, before the editor opens it: a folder in a public
 * directory and a file name prefix.
 */
public class CameraSettings extends Settings<CameraSettings.Event> {

    public static final Parcelable.Creator<CameraSettings> CREATOR = new Parcelable.Creator<CameraSettings>() {
        @Override
        public CameraSettings createFromParcel(Parcel source) {
            return new CameraSettings(source);
        }

        @Override
        public CameraSettings[] newArray(int size) {
            return new CameraSettings[size];
        }
    };

    @StateEvents
    public enum Event {
        EXPORT
    }

    private Directory exportDir = Directory.DCIM;
    private String exportFolder = "";
    private String exportPrefix = "";

    public CameraSettings() {
        super(Event.class);
    }

    /**
     * The reads must follow writeToParcel exactly: the base state first, then the directory
     * ordinal, the folder and the prefix.
     */
    protected CameraSettings(Parcel in) {
        super(in);
        // The directory is stored by its ordinal, so reordering Directory's constants would change
        // what an existing parcel reads back as.
        exportDir = Directory.values()[in.readInt()];
        exportFolder = in.readString();
        exportPrefix = in.readString();
    }

    /**
     * @param directory the public directory
     * @param folder    the folder inside it
     */
    public CameraSettings setExportDir(Directory directory, String folder) {
        // Both fields change before the single notification, so a listener never sees a new
        // directory paired with the old folder.
        exportDir = directory;
        exportFolder = folder;
        notifyPropertyChanged(Event.EXPORT);
        return this;
    }

    public CameraSettings setExportPrefix(String prefix) {
        exportPrefix = prefix;
        notifyPropertyChanged(Event.EXPORT);
        return this;
    }

    public Directory getExportDir() {
        return exportDir;
    }

    public String getExportFolder() {
        return exportFolder;
    }

    public String getExportPrefix() {
        return exportPrefix;
    }

    @Override
    public boolean hasNonDefaults() {
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(exportDir.ordinal());
        dest.writeString(exportFolder);
        dest.writeString(exportPrefix);
    }
}
