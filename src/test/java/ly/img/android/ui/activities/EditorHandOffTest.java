/*
 * Robolectric tests that follow a picture from the chat activity into the editor and back. Each
 * test makes the chat activity start another activity for a result. runEditor then takes that
 * recorded intent and builds the editor activity from it. It checks that the editor finishes at
 * once with RESULT_OK and a RESULT_IMAGE_PATH that names an existing result_ file in
 * exportFolder(). The gallery test routes the picked URI through GalleryProvider, whose static
 * pickedPath the test sets first. The camera test builds the save settings itself and then checks
 * that the export folder holds only the result.
 */
package ly.img.android.ui.activities;

import com.velrotor.ui.AppDriver;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.evroren.lib.ui.chat.control.box.actions.ChatAttachmentsActions;
import com.velrotor.ui.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import ly.img.android.sdk.models.constant.Directory;
import ly.img.android.sdk.models.state.CameraSettings;
import ly.img.android.sdk.models.state.EditorSaveSettings;
import ly.img.android.sdk.models.state.TestImages;
import ly.img.android.sdk.models.state.manager.SettingsList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat's editor step: gallery and camera pictures come back from the editor with the path of
 * the saved image in RESULT_IMAGE_PATH, which ChatScreen hands to ChatSendPhotoScreen.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorHandOffTest {
    /**
     * Each test gets a fresh directory that is deleted afterwards, so the picked image lives
     * outside the export folder that the assertions inspect.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The gallery's media provider: answers a picked image's query with its file path.
     */
    public static class GalleryProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider itself in setupContentProvider, so the
         * test cannot pass the path in. It must be set before the chat queries the provider, and
         * it keeps its value between tests.
         */
        static String pickedPath;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Uri, projection and selection are all ignored, so every query gives one row with a
            // single DATA column holding pickedPath, or null if it was never set.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{pickedPath});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * The folder both save settings in the camera test point at: DCIM's path plus the app_name
     * string as a subfolder.
     */
    private static File exportFolder() {
        return new File(Directory.DCIM.getPath(), RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }

    /**
     * Runs the editor the chat started and returns the path it answers with.
     */
    private static File runEditor(Activity chat, int requestCode) {
        // This takes the oldest start-for-result recorded on the chat activity. If the chat
        // started nothing, the result is null and reading requestCode throws.
        ShadowActivity.IntentForResult started = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        // The editor is built from the very intent the chat sent, so it sees the same extras. It
        // must finish during create(), since nothing else drives it here.
        Activity editor = AppDriver.build(EditorStandInActivity.class, started.intent).create().get();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // A missing extra makes getStringExtra return null, and new File(null) then throws
        // NullPointerException.
        File saved = new File(shadowOf(editor).getResultIntent().getStringExtra("RESULT_IMAGE_PATH"));
        assertTrue(saved.isFile());
        // File equality compares the abstract paths, so the parent must match exportFolder()
        // exactly as it is built there.
        assertEquals(exportFolder(), saved.getParentFile());
        assertTrue(saved.getName().startsWith("result_"));
        return saved;
    }

    @Test
    public void galleryPictureComesBackFromTheEditorAsANewFile() throws Exception {
        File picked = TestImages.png(folder.getRoot(), "picked.png", 64, 48);
        GalleryProvider.pickedPath = picked.getPath();
        Robolectric.setupContentProvider(GalleryProvider.class, MediaStore.AUTHORITY);
        Activity chat = AppDriver.build(Activity.class, null).create().get();

        ChatAttachmentsActions.pickImage(chat, new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        // The gallery route must start the editor with request code 3137, and the camera route
        // uses 3135. Any other code fails runEditor.
        runEditor(chat, 3137);
        // KEEP_SOURCE_AND_CREATE_ALWAYS_OUTPUT: the picked picture stays.
        assertTrue(picked.isFile());
    }

    @Test
    public void cameraPictureComesBackFromTheEditorAndOnlyTheResultRemains() {
        Activity chat = AppDriver.build(Activity.class, null).create().get();
        // Built and started as ChatAttachmentsActions.takeImage does once the permissions are granted.
        String appName = RuntimeEnvironment.getApplication().getString(R.string.app_name);
        // Both the camera and the editor save into DCIM/appName, with prefixes camera_ and
        // result_. The camera's picture is therefore in the same folder the final listing checks.
        SettingsList settingsList = new SettingsList();
        ((EditorSaveSettings) settingsList.getSettingsModel(CameraSettings.class)
                .setExportDir(Directory.DCIM, appName)
                .setExportPrefix("camera_")
                .getSettingsModel(EditorSaveSettings.class))
                .setExportDir(Directory.DCIM, appName)
                .setExportPrefix("result_")
                .setJpegQuality(100, false)
                .setSavePolicy(EditorSaveSettings.SavePolicy.RETURN_ALWAYS_ONLY_OUTPUT);
        // Started with request code 3135, which runEditor then expects to find on the chat
        // activity.
        new CameraPreviewBuilder(chat)
                .setSettingsList(settingsList)
                .startActivityForResult(chat, 3135);

        File saved = runEditor(chat, 3135);
        // RETURN_ALWAYS_ONLY_OUTPUT: the camera's own picture is gone.
        String[] files = exportFolder().list();
        // Exactly one entry means the camera_ file was deleted and no other file was left behind.
        assertEquals(1, files.length);
        assertEquals(saved.getName(), files[0]);
        assertFalse(files[0].startsWith("camera_"));
    }
}
