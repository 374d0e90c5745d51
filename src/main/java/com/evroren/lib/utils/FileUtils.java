package com.evroren.lib.utils;

import com.velrotor.ui.AppConfig;
import com.velrotor.ui.VelrotorApplication;

import java.io.File;

/**
 * The folder for media the app makes for a while (camera shots, crops) before uploading them.
 */
public class FileUtils {

    private static final String MEDIA_FOLDER = "media";

    /**
     * The media folder lies inside the app's main folder, falling back to the app's cache when
     * external storage can't be used. The folder is created when missing.
     *
     * @return the folder's absolute path
     */
    public static String createDirectoryForMedia() {
        File dir = getMediaDirectory();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Deletes the files in the media folder. The folder itself stays.
     */
    public static void deleteTempFiles() {
        File[] files = getMediaDirectory().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }

    /**
     * Deletes the file, if there is one (the chat's voice-note file).
     */
    public static boolean deleteFile(File file) {
        return file != null && file.delete();
    }

    public static boolean isFileExists(File file) {
        return file != null && file.exists();
    }

    private static File getMediaDirectory() {
        File mainDirectory = null;
        try {
            mainDirectory = AppConfig.getMainDirectory();
        } catch (RuntimeException e) {
            // external storage not usable
        }
        if (mainDirectory == null) {
            mainDirectory = VelrotorApplication.getGeneralContext().getCacheDir();
        }
        return new File(mainDirectory, MEDIA_FOLDER);
    }
}
