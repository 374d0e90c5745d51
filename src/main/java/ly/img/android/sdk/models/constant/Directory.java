package ly.img.android.sdk.models.constant;

import android.os.Environment;

import java.io.File;

/**
 * A public folder of the shared storage that images are exported to.
 */
public enum Directory {
    DCIM(Environment.DIRECTORY_DCIM);

    private final String type;

    Directory(String type) {
        this.type = type;
    }

    /**
     * Returns the public folder, as Environment.getExternalStoragePublicDirectory gives it.
     */
    public File getPath() {
        return Environment.getExternalStoragePublicDirectory(type);
    }
}
