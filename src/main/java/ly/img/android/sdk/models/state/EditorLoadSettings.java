package ly.img.android.sdk.models.state;

import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.sdk.models.state.manager.Settings;
import ly.img.sdk.android.annotations.StateEvents;

/**
 * The image the editor loads: its file path and whether that file must be kept whatever the save
 * policy says. The image size is read from the file the first time it is asked for.
 */
public class EditorLoadSettings extends Settings<EditorLoadSettings.Event> {

    public static final Parcelable.Creator<EditorLoadSettings> CREATOR = new Parcelable.Creator<EditorLoadSettings>() {
        @Override
        public EditorLoadSettings createFromParcel(Parcel source) {
            return new EditorLoadSettings(source);
        }

        @Override
        public EditorLoadSettings[] newArray(int size) {
            return new EditorLoadSettings[size];
        }
    };

    @StateEvents
    public enum Event {
        SOURCE_PATH
    }

    private String imageSourcePath = null;
    private boolean deleteProtected = false;
    private int imageSourceWidth = -1;
    private int imageSourceHeight = -1;

    public EditorLoadSettings() {
        super(Event.class);
    }

    protected EditorLoadSettings(Parcel in) {
        super(in);
        imageSourcePath = in.readString();
        deleteProtected = in.readByte() != 0;
    }

    /**
     * @param imageSourcePath path of the image file
     * @param deleteProtected true if the file must never be deleted, as for a picked gallery image
     */
    public EditorLoadSettings setImageSourcePath(String imageSourcePath, boolean deleteProtected) {
        this.imageSourcePath = imageSourcePath;
        this.deleteProtected = deleteProtected;
        imageSourceWidth = -1;
        imageSourceHeight = -1;
        notifyPropertyChanged(Event.SOURCE_PATH);
        return this;
    }

    public String getImageSourcePath() {
        return imageSourcePath;
    }

    public boolean isDeleteProtected() {
        return deleteProtected;
    }

    /**
     * The width in pixels, or -1 while there is no readable image.
     */
    public int getImageSourceWidth() {
        readImageSize();
        return imageSourceWidth;
    }

    /**
     * The height in pixels, or -1 while there is no readable image.
     */
    public int getImageSourceHeight() {
        readImageSize();
        return imageSourceHeight;
    }

    /**
     * Width / height of the image, or -1 while there is no readable image.
     */
    public double getImageAspect() {
        readImageSize();
        return imageSourceHeight > 0 ? imageSourceWidth / (double) imageSourceHeight : -1;
    }

    private void readImageSize() {
        if (imageSourceWidth > 0 || imageSourcePath == null) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imageSourcePath, options);
        if (options.outWidth > 0 && options.outHeight > 0) {
            imageSourceWidth = options.outWidth;
            imageSourceHeight = options.outHeight;
        }
    }

    @Override
    public boolean hasNonDefaults() {
        return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(imageSourcePath);
        dest.writeByte(deleteProtected ? (byte) 1 : (byte) 0);
    }
}
