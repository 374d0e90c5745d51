/*
 * Stand-in for the photo-editor SDK's camera and editor screens, which are not rebuilt. It shows
 * nothing: it saves the image that EditorLoadSettings names (for the camera, first a placeholder
 * picture of one solid colour, saved where CameraSettings say) as EditorSaveSettings say, and
 * finishes with the saved file's path in the extra RESULT_IMAGE_PATH.
 */
package ly.img.android.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ly.img.android.sdk.models.constant.Directory;
import ly.img.android.sdk.models.state.CameraSettings;
import ly.img.android.sdk.models.state.EditorLoadSettings;
import ly.img.android.sdk.models.state.EditorSaveSettings;
import ly.img.android.sdk.models.state.manager.SettingsList;

/**
 * onCreate takes the SettingsList from the intent, or a new one if none was sent. If asked to, it
 * first writes the placeholder picture and points EditorLoadSettings at it. saveResult then
 * decodes the source and writes it as PNG only when the source ends in ".png" and JPEG is not
 * forced. The file gets a timestamped name, with "_1", "_2" and so on added when that name is
 * taken. Under RETURN_ALWAYS_ONLY_OUTPUT it deletes the source unless the source is
 * delete-protected. Any IOException, including an unreadable source, ends with RESULT_CANCELED.
 */
public class EditorStandInActivity extends Activity {
    public static final String EXTRA_SETTINGS_LIST = "SETTINGS_LIST";
    public static final String EXTRA_TAKE_PICTURE = "TAKE_PICTURE";
    public static final String RESULT_IMAGE_PATH = "RESULT_IMAGE_PATH";
    private static final int PLACEHOLDER_COLOR = 0xFF3F6FB5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SettingsList settingsList = getIntent().getParcelableExtra(EXTRA_SETTINGS_LIST);
        if (settingsList == null) {
            settingsList = new SettingsList();
        }
        try {
            if (getIntent().getBooleanExtra(EXTRA_TAKE_PICTURE, false)) {
                takePlaceholderPicture(settingsList);
            }
            String resultPath = saveResult(settingsList);
            setResult(RESULT_OK, new Intent().putExtra(RESULT_IMAGE_PATH, resultPath));
        } catch (IOException e) {
            Log.e("EditorStandIn", "The image was not saved", e);
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private static void takePlaceholderPicture(SettingsList settingsList) throws IOException {
        CameraSettings cameraSettings = settingsList.getSettingsModel(CameraSettings.class);
        File picture = newFile(cameraSettings.getExportDir(), cameraSettings.getExportFolder(),
                cameraSettings.getExportPrefix(), "jpg");
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PLACEHOLDER_COLOR);
        write(bitmap, picture, Bitmap.CompressFormat.JPEG, 90);
        settingsList.getSettingsModel(EditorLoadSettings.class).setImageSourcePath(picture.getAbsolutePath(), false);
    }

    private static String saveResult(SettingsList settingsList) throws IOException {
        EditorLoadSettings loadSettings = settingsList.getSettingsModel(EditorLoadSettings.class);
        EditorSaveSettings saveSettings = settingsList.getSettingsModel(EditorSaveSettings.class);
        String source = loadSettings.getImageSourcePath();
        Bitmap bitmap = source == null ? null : BitmapFactory.decodeFile(source);
        if (bitmap == null) {
            throw new IOException("No readable image at " + source);
        }
        boolean png = !saveSettings.isForceJpeg() && source.toLowerCase(Locale.ROOT).endsWith(".png");
        File result = newFile(saveSettings.getExportDir(), saveSettings.getExportFolder(),
                saveSettings.getExportPrefix(), png ? "png" : "jpg");
        write(bitmap, result, png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
                saveSettings.getJpegQuality());
        if (saveSettings.getSavePolicy() == EditorSaveSettings.SavePolicy.RETURN_ALWAYS_ONLY_OUTPUT
                && !loadSettings.isDeleteProtected() && !new File(source).delete()) {
            Log.w("EditorStandIn", "The source " + source + " was not deleted");
        }
        return result.getAbsolutePath();
    }

    private static File newFile(Directory directory, String folder, String prefix, String extension) throws IOException {
        File dir = new File(directory.getPath(), folder);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        String name = prefix + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(dir, name + "." + extension);
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, name + "_" + i + "." + extension);
        }
        return file;
    }

    private static void write(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            if (!bitmap.compress(format, quality, out)) {
                throw new IOException("Cannot write " + file);
            }
        } finally {
            out.close();
        }
    }
}
