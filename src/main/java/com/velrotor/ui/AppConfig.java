/*
 * Holds app-wide constants (build type and flavor name strings, retry, timeout and paging numbers,
 * chat time and date formats) and finds the media folder on shared external storage.
 * getMainDirectory checks that external storage is mounted and builds DCIM/<app name> from a
 * string resource read through VelrotorApplication's stored context. It creates that folder if it
 * is absent. The temp audio and video helpers build on it and return null whenever it does.
 */
package com.velrotor.ui;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.support.annotation.Nullable;

import java.io.File;
import java.text.SimpleDateFormat;

public class AppConfig {
    public static final String DEBUG = "debug";
    public static final String RELEASE = "release";

    public static final int MAX_RETRIES = 2;
    public static final int SOCKET_TIMEOUT_MS = 5000;
    public static final int PAGE_ITEMS = 25;
    public static final int PAGE_THRESH_HOLD = 3;

    public static final String VELROTOR = "velrotor";
    public static final String SECONDCRUSH = "secondcrush";
    public static final String FITCRUSH = "fitcrush";
    public static final String MICRUSH = "micrush";
    public static final String JOINTLOVERSCRUSH = "jlcrush";
    public static final String VOOF = "voof";
    public static final String URBANCRUSH = "urbancrush";

    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat CHAT_CELL_TIME_FORMAT = new SimpleDateFormat("h:mm aa");

    @SuppressLint("SimpleDateFormat")
    public static final SimpleDateFormat CHAT_CELL_DATE_FORMAT = new SimpleDateFormat("EEE, MMM, dd, yyyy");

    /**
     * Returns DCIM/<app_name>, creating it if needed, or null when it cannot be created. It reads
     * generalContext, so it works only after VelrotorApplication.onCreate.
     */
    @Nullable
    public static File getMainDirectory() {

        final String folder_main = Environment.DIRECTORY_DCIM;

        // The state string is reused as the path variable below. Any state other than
        // MEDIA_MOUNTED, read-only included, yields null.
        String path = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(path)) {
            return null;
        }

        path = Environment.getExternalStoragePublicDirectory(folder_main).getAbsolutePath();

        final String folderName = VelrotorApplication.getGeneralContext().getString(R.string.app_name);

        File mediaStorageDir = new File(path, folderName);

        // When mkdirs fails, the caller gets null rather than a folder that does not exist.
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        return mediaStorageDir;
    }

    public static File getTempAudioFile(){

        final File dir = getMainDirectory();
        // Only the path is built; no file is created on disk here.
        return  dir == null ? null : new File(dir + "//voice_note.mp4");

    }

    public static File getTempVideoFile(){

        final File dir = getMainDirectory();
        return  dir == null ? null : new File(dir + "//video_note.mp4");

    }
}
