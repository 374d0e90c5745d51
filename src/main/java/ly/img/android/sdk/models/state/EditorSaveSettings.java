package ly.img.android.sdk.models.state;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.sdk.models.constant.Directory;
import ly.img.android.sdk.models.state.manager.Settings;
import ly.img.sdk.android.annotations.StateEvents;

/**
 * Where and how the editor saves its result: a folder in a public directory, a file name prefix,
 * the JPEG quality and what happens to the source file.
 */
public class EditorSaveSettings extends Settings<EditorSaveSettings.Event> {

    public static final Parcelable.Creator<EditorSaveSettings> CREATOR = new Parcelable.Creator<EditorSaveSettings>() {
        @Override
        public EditorSaveSettings createFromParcel(Parcel source) {
            return new EditorSaveSettings(source);
        }

        @Override
        public EditorSaveSettings[] newArray(int size) {
            return new EditorSaveSettings[size];
        }
    };

    @StateEvents
    public enum Event {
        EXPORT
    }

    /**
     * What happens to the source file when the result is saved.
     */
    public enum SavePolicy {
        /**
         * The source stays and the result is always written to a new file.
         */
        KEEP_SOURCE_AND_CREATE_ALWAYS_OUTPUT,
        /**
         * The result is always written to a new file and only that file remains: the source is
         * deleted unless it is delete protected (EditorLoadSettings).
         */
        RETURN_ALWAYS_ONLY_OUTPUT
    }

    private Directory exportDir = Directory.DCIM;
    private String exportFolder = "";
    private String exportPrefix = "";
    private int jpegQuality = 90;
    private boolean forceJpeg = true;
    private SavePolicy savePolicy = SavePolicy.KEEP_SOURCE_AND_CREATE_ALWAYS_OUTPUT;

    public EditorSaveSettings() {
        super(Event.class);
    }

    protected EditorSaveSettings(Parcel in) {
        super(in);
        exportDir = Directory.values()[in.readInt()];
        exportFolder = in.readString();
        exportPrefix = in.readString();
        jpegQuality = in.readInt();
        forceJpeg = in.readByte() != 0;
        savePolicy = SavePolicy.values()[in.readInt()];
    }

    /**
     * @param directory the public directory
     * @param folder    the folder inside it
     */
    public EditorSaveSettings setExportDir(Directory directory, String folder) {
        exportDir = directory;
        exportFolder = folder;
        notifyPropertyChanged(Event.EXPORT);
        return this;
    }

    public EditorSaveSettings setExportPrefix(String prefix) {
        exportPrefix = prefix;
        notifyPropertyChanged(Event.EXPORT);
        return this;
    }

    /**
     * @param quality   JPEG quality, 0 to 100
     * @param forceJpeg true to write JPEG even for a PNG source, false to keep a PNG source PNG
     */
    public EditorSaveSettings setJpegQuality(int quality, boolean forceJpeg) {
        jpegQuality = quality;
        this.forceJpeg = forceJpeg;
        notifyPropertyChanged(Event.EXPORT);
        return this;
    }

    public EditorSaveSettings setSavePolicy(SavePolicy savePolicy) {
        this.savePolicy = savePolicy;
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

    public int getJpegQuality() {
        return jpegQuality;
    }

    public boolean isForceJpeg() {
        return forceJpeg;
    }

    public SavePolicy getSavePolicy() {
        return savePolicy;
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
        dest.writeInt(jpegQuality);
        dest.writeByte(forceJpeg ? (byte) 1 : (byte) 0);
        dest.writeInt(savePolicy.ordinal());
    }
}
