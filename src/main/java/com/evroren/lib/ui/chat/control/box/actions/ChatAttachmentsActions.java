/*
 * Static helpers that start media flows for the chat screen. Each launcher asks for runtime
 * permissions through PermissionWrapper and, once they are granted, starts an activity for result
 * with one of ChatScreen's request codes. Picking from the gallery has two steps:
 * pickImage(activity) opens the system picker under ACTION_PICK_PICTURE, and the two-argument
 * overload turns a picker result intent into a file path and opens the photo editor under
 * ACTION_PICK_EDITED_PICTURE. Taking a photo goes through the img.ly camera preview, and video
 * uses the system camera writing into the temp video file. Denials are ignored, and caught
 * exceptions are only logged.
 */
package com.evroren.lib.ui.chat.control.box.actions;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.evroren.lib.services.analitycs.AnalyticsTrackers;
import com.evroren.lib.ui.chat.ChatScreen;
import com.velrotor.ui.AppConfig;
import com.velrotor.ui.VelrotorApplication;
import com.velrotor.ui.R;

import lolodev.permissionswrapper.callback.OnRequestPermissionsCallBack;
import lolodev.permissionswrapper.wrapper.PermissionWrapper;

import ly.img.android.sdk.models.constant.Directory;
import ly.img.android.sdk.models.state.CameraSettings;
import ly.img.android.sdk.models.state.EditorLoadSettings;
import ly.img.android.sdk.models.state.EditorSaveSettings;
import ly.img.android.sdk.models.state.manager.SettingsList;
import ly.img.android.ui.activities.CameraPreviewBuilder;
import ly.img.android.ui.activities.PhotoEditorBuilder;

public class ChatAttachmentsActions {

    /**
     * A null activity makes this a no-op, since there would be nothing to return a result to.
     */
    public static void pickImage(@Nullable final Activity activity) {
        if (activity == null) {
            return;
        }

        new PermissionWrapper.Builder(activity)
                .addPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE"})
                .addPermissionsGoSettings(true)
                .addRequestPermissionsCallBack(new OnRequestPermissionsCallBack() {
                    @Override
                    public void onGrant() {
                        try {
                            // Opens the system chooser over the shared image collection of the
                            // media store.
                            Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            pickIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            activity.startActivityForResult(pickIntent, ChatScreen.ACTION_PICK_PICTURE);
                        }
                        catch (Exception ex) {
                            LogUtils.e(ex.getMessage());
                        }
                    }

                    // On denial nothing happens: the user gets no message and no action is
                    // retried.
                    @Override
                    public void onDenied(String permission) {

                    }
                }).build().request();
    }

    public static void takeImage(@Nullable final Activity activity) {
        if (activity == null) {
            return;
        }

        new PermissionWrapper.Builder(activity)
                .addPermissions(new String[]{"android.permission.CAMERA",
                        "android.permission.WRITE_EXTERNAL_STORAGE"})
                .addPermissionsGoSettings(true)
                .addRequestPermissionsCallBack(new OnRequestPermissionsCallBack() {
                    @Override
                    public void onGrant() {
                        // The camera saves its raw capture into the app-named DCIM folder with a
                        // "camera_" prefix. The editor saves its result there with a "result_"
                        // prefix at JPEG quality 100 and returns only that output file.
                        SettingsList settingsList = new SettingsList();
                        ((EditorSaveSettings) settingsList.getSettingsModel(CameraSettings.class)
                                .setExportDir(Directory.DCIM, VelrotorApplication.getGeneralContext().getString(R.string.app_name))
                                .setExportPrefix("camera_")
                                .getSettingsModel(EditorSaveSettings.class))
                                .setExportDir(Directory.DCIM, VelrotorApplication.getGeneralContext().getString(R.string.app_name))
                                .setExportPrefix("result_")
                                .setJpegQuality(100, false)
                                .setSavePolicy(EditorSaveSettings.SavePolicy.RETURN_ALWAYS_ONLY_OUTPUT);

                        // Both the builder and the result target use
                        // VelrotorApplication.getActivity() rather than the activity argument, so
                        // that activity receives ACTION_TAKE_PICTURE.
                        new CameraPreviewBuilder(VelrotorApplication.getActivity())
                                .setSettingsList(settingsList)
                                .startActivityForResult(VelrotorApplication.getActivity(), ChatScreen.ACTION_TAKE_PICTURE);
                    }

                    @Override
                    public void onDenied(String permission) {

                    }
                }).build().request();
    }

    public static void takeVideo(@Nullable final Activity activity) {
        if (activity == null) {
            return;
        }

        new PermissionWrapper.Builder(activity)
                .addPermissions(new String[]{"android.permission.CAMERA",
                        "android.permission.WRITE_EXTERNAL_STORAGE"})
                .addPermissionsGoSettings(true)
                .addRequestPermissionsCallBack(new OnRequestPermissionsCallBack() {
                    @Override
                    public void onGrant() {
                        try {
                            // The analytics event is recorded before the camera opens, so it is
                            // also counted when the capture is cancelled.
                            AnalyticsTrackers.getInstance().gaEvent("chat", "sends a video");

                            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                            // The authority must match a FileProvider declared in the manifest;
                            // otherwise getUriForFile throws IllegalArgumentException, and the
                            // catch below logs it.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                                    VelrotorApplication.getGeneralContext(),
                                    "com.velrotor.ui.provider",
                                    AppConfig.getTempVideoFile()));

                            // 15 seconds
                            intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 15);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                            activity.startActivityForResult(intent, ChatScreen.ACTION_TAKE_VIDEO);
                        }
                        catch (Exception ex) {
                            LogUtils.e(ex.getMessage());
                        }
                    }

                    @Override
                    public void onDenied(String permission) {

                    }
                }).build().request();
    }

    /**
     * Pass the intent from the picker's result. A null activity, intent or data URI returns at
     * once without opening anything.
     */
    public static void pickImage(@Nullable final Activity activity, @Nullable Intent dataIntent) {
        try {
            if (activity == null ||
                    dataIntent == null ||
                    dataIntent.getData() == null) {
                return;
            }

            String picturePath = "";
            Uri selectedImage = dataIntent.getData();

            // MediaStore's DATA column holds the file system path behind the content URI.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = activity.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            if (cursor != null) {
                try {
                // Only the first row is read; an empty cursor leaves the path empty.
                if (cursor.getCount() > 0 &&
                        cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    picturePath = cursor.getString(columnIndex);
                }
                } finally {
                cursor.close();
                }
            }

            // If no path was resolved, whether empty or null, the editor is not opened and nothing
            // is returned to the screen.
            if (!TextUtils.isEmpty(picturePath)) {
                // The editor loads the picked file and keeps that source untouched. It always
                // writes a new "result_" JPEG into the app-named DCIM folder.
                SettingsList settingsList = new SettingsList();
                ((EditorSaveSettings)settingsList.getSettingsModel(EditorLoadSettings.class)
                        // Set image source path of the image to load
                        .setImageSourcePath(picturePath, true)
                        .getSettingsModel(EditorSaveSettings.class))
                        .setExportDir(Directory.DCIM, VelrotorApplication.getGeneralContext().getString(R.string.app_name))
                        .setExportPrefix("result_")
                        .setJpegQuality(100, false)
                        .setSavePolicy(EditorSaveSettings.SavePolicy.KEEP_SOURCE_AND_CREATE_ALWAYS_OUTPUT);

                // Open photo editor
                new PhotoEditorBuilder(activity)
                        .setSettingsList(settingsList)
                        .startActivityForResult(activity, ChatScreen.ACTION_PICK_EDITED_PICTURE);
            }

        }
        catch (Exception ex) {
            LogUtils.e(ex.getMessage());
        }
    }
}
