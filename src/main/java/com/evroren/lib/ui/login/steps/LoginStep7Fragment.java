/*
 * Photo step: tapping the add view or the image opens a bottom dialog offering library, camera or
 * cancel. Library and camera each request runtime permissions through PermissionWrapper, then
 * start an activity for a result. onActivityResult turns that result into a file path and hands it
 * to CropUtils. On a successful crop, filePath is stored, the image is shown with Glide and the
 * next button is enabled. The next button sends filePath to onUserImage and ends the flow with
 * onDoneStep, and temporary files are deleted in onDestroy.
 */
package com.evroren.lib.ui.login.steps;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.evroren.lib.BaseActivity;
import com.evroren.lib.ui.login.callback.IStepCallback;
import com.evroren.lib.ui.login.steps.base.BaseStepFragment;
import com.evroren.lib.utils.FileUtils;
import com.evroren.lib.utils.crop.CropUtils;
import com.evroren.lib.utils.image.GlideApp;
import com.velrotor.ui.VelrotorApplication;
import com.velrotor.ui.R;

import java.io.File;

import lolodev.permissionswrapper.callback.OnRequestPermissionsCallBack;
import lolodev.permissionswrapper.wrapper.PermissionWrapper;

public class LoginStep7Fragment extends BaseStepFragment {

    /**
     * These codes tell onActivityResult whether the returning activity was the gallery picker or
     * the camera.
     */
    public static final int REQUEST_CODE_GALLERY = 339;
    public static final int REQUEST_CODE_TAKE_PICTURE = 340;

    private AppCompatImageView imageView;
    private View addPhotoView;
    private AppCompatButton nextStep;
    /**
     * Stays null until a crop succeeds; each later successful crop overwrites it.
     */
    private String filePath;



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login_step_7, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nextStep = view.findViewById(R.id.action);
        imageView = view.findViewById(R.id.image);
        addPhotoView = view.findViewById(R.id.add_action);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (isAdded()){
            addOnPhotoOptions();
            addGoNextStep();
        }
    }

    @Override
    public void registerStepCallback(IStepCallback iStepCallback) {
        this.iStepCallback = iStepCallback;
    }

    private void addOnPhotoOptions() {
        // The image listener is registered only when the add view exists, because it forwards taps
        // to that view with callOnClick.
        if (addPhotoView != null){
            addPhotoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addImportDialog();
                }
            });
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addPhotoView.callOnClick();
                }
            });
        }
    }

    private void addImportDialog() {
        // The dialog needs an Activity context, so nothing is shown while the fragment has no
        // activity.
        if (getActivity() != null){
            Dialog dialog = new Dialog(getActivity(), R.style.CustomFullScreenDialog);
            dialog.setContentView(R.layout.import_photo_type_0);
            // Sizing the window to MATCH_PARENT in both directions makes the bottom-gravity dialog
            // span the full width.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.findViewById(R.id.library_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // When permission is denied, onDenied does nothing, so the step stays as it
                    // was and the user can tap again.
                    new PermissionWrapper.Builder(getActivity())
                            .addPermissions(new String[]{
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE})
                            .addPermissionsGoSettings(true)
                            .addRequestPermissionsCallBack(new OnRequestPermissionsCallBack() {
                                @Override
                                public void onGrant() {
                                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    // The fragment's own startActivityForResult is used so that
                                    // the picked image comes back to this fragment's
                                    // onActivityResult with REQUEST_CODE_GALLERY.
                                    startActivityForResult(intent, REQUEST_CODE_GALLERY);
                                }

                                @Override
                                public void onDenied(String permission) {

                                }
                            })
                            .build()
                            .request();
                }
            });
            dialog.findViewById(R.id.camera_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    new PermissionWrapper.Builder(getActivity())
                            .addPermissions(new String[]{
                                    Manifest.permission.CAMERA,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE})
                            .addPermissionsGoSettings(true)
                            .addRequestPermissionsCallBack(new OnRequestPermissionsCallBack() {
                                @Override
                                public void onGrant() {
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    // The camera writes the full image to the content Uri of the
                                    // fixed temp file. onActivityResult later reads that same path
                                    // through getTempFilePath, so both calls must build identical
                                    // paths, and each capture overwrites the previous one.
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempUriFile());
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
                                }

                                @Override
                                public void onDenied(String permission) {

                                }
                            })
                            .build()
                            .request();
                }
            });
            dialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            // Once it is non-cancelable, back and outside taps do not close the dialog; only the
            // library, camera and cancel buttons dismiss it.
            dialog.setCancelable(false);

            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }
    }

    /**
     * The add view is hidden before the load starts and shown again only if the load fails. Both
     * caches are skipped, so every call decodes the file anew even when the path string repeats.
     * RGB_565 uses 2 bytes per pixel instead of the 4 used by ARGB_8888.
     */
    private void addShowImage(@Nullable String filePath, @Nullable AppCompatImageView imageView){
        if (filePath != null && imageView != null){
            addPhotoView.setVisibility(View.GONE);
            GlideApp.with(this)
                    .load(filePath)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // On failure a fallback icon replaces the image and the add view
                            // returns, so the user can try again. Returning false lets Glide carry
                            // on with its own failure handling.
                            imageView.setImageResource(R.drawable.pages_icon);
                            if (addPhotoView != null) addPhotoView.setVisibility(View.VISIBLE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (addPhotoView != null) addPhotoView.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(imageView);
            // The button is enabled as soon as the load is started, without waiting for the
            // listener, so a failed display still leaves filePath set and the button usable.
            if (nextStep != null) nextStep.setEnabled(true);
        }
    }

    public String getTempFilePath() {
        // The name is fixed, so every capture lands on the same file inside the media directory
        // returned by FileUtils.
        return FileUtils.createDirectoryForMedia() + "/temp_photo.jpg";
    }

    public Uri getTempUriFile() {
        // FileProvider resolves the authority string against a provider declared in the app
        // manifest, and the file must lie in a path that provider exposes; otherwise getUriForFile
        // throws.
        return FileProvider.getUriForFile(VelrotorApplication.getGeneralContext(), "com.velrotor.ui.provider", new File(getTempFilePath()));
    }

    private void addGoNextStep() {
        nextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iStepCallback != null){
                    // The image path is stored before onDoneStep, because the host finishes the
                    // activity there.
                    iStepCallback.onUserImage(filePath);
                    iStepCallback.onDoneStep();
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches pass their path to the cropper only when resultCode is RESULT_OK.
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == REQUEST_CODE_GALLERY){
            // picturePath stays "" if there is no data Uri, the cursor is null or empty, or the
            // DATA column is missing, and that "" is still passed to the cropper.
            String picturePath = "";
            if (data != null && data.getData() != null){
                Uri selectedImage = data.getData();

                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                // Only the MediaStore DATA column is queried, and only the first row is read to
                // get a filesystem path for the picked Uri.
                Cursor cursor = VelrotorApplication.getGeneralContext().getContentResolver().query(selectedImage, filePathColumn, null, null, null);

                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        if (cursor.moveToFirst()) {
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            if (columnIndex >= 0) picturePath = cursor.getString(columnIndex);
                        }
                    }
                    // The cursor is closed only after the path has been read, so picturePath
                    // already holds the value the cropper needs.
                    cursor.close();
                }
            }

            // The cast requires the host activity to extend BaseActivity, which LoginStepsActv
            // does.
            CropUtils.getInstance().addShowCrop((BaseActivity) getActivity(), picturePath, 4, new CropUtils.ICropCallback() {
                @Override
                public void onSuccess(String url) {
                    filePath = url;
                    addShowImage(filePath , imageView);
                }

                @Override
                public void onFailed() {

                }
            });
        }else if (requestCode == REQUEST_CODE_TAKE_PICTURE){
            // The camera branch ignores data and reads the fixed temp path, because the image was
            // written to the EXTRA_OUTPUT location.
            CropUtils.getInstance().addShowCrop((BaseActivity) getActivity(), getTempFilePath(), 4, new CropUtils.ICropCallback() {
                @Override
                public void onSuccess(String url) {
                    filePath = url;
                    addShowImage(filePath , imageView);
                }

                @Override
                public void onFailed() {

                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the temporary capture files when this fragment is destroyed.
        FileUtils.deleteTempFiles();
    }
}
