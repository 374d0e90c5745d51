/*
 * Shows a full-screen crop dialog for a chosen image and uploads the cropped result as a profile
 * picture. addShowCrop loads the image into a fixed-ratio CropImageView. Pressing select crops it,
 * and PhotoToBase64 resizes and Base64-encodes it on a background thread; its onPostExecute hands
 * the string to cropRequestImage. That method sends an update-pictures request through the
 * activity's SpiceManager, picks the returned URL that matches photoIndex, reports it through
 * ICropCallback and dismisses the dialog.
 */
package com.evroren.lib.utils.crop;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.WindowManager;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.evroren.lib.BaseActivity;
import com.evroren.lib.model.user.CurrentUserResponse;
import com.evroren.lib.net.VelroTorUpdatePicturesRequest;
import com.evroren.lib.utils.ImageUtils;
import com.evroren.lib.utils.image.GlideApp;
import com.velrotor.ui.R;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.theartofdev.edmodo.cropper.CropImageView;

public class CropUtils {

    public static CropUtils getInstance() {
        return Loader.INSTANCE;
    }

    private static class Loader {
        static volatile CropUtils INSTANCE = new CropUtils();
    }

    /**
     * Receives the uploaded picture's URL, or a failure when the request fails or the response has
     * no payload.
     */
    public interface ICropCallback {
        void onSuccess(String imgUrl);
        void onFailed();
    }

    /**
     * A null activity shows nothing and no callback fires; photoIndex chooses which returned
     * picture URL is reported.
     */
    public void addShowCrop(@Nullable final BaseActivity activity, @Nullable String selectedImage, final int photoIndex, final ICropCallback callback) {
        if (activity == null) return;

        final Dialog dialog = new Dialog(activity, R.style.CustomFullScreenDialog);
        dialog.setContentView(R.layout.crop_view);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        AppCompatImageView cropBack = (AppCompatImageView)dialog.findViewById(R.id.button_back);
        AppCompatButton cropSelect = (AppCompatButton)dialog.findViewById(R.id.crop_select_btn);
        final CropImageView cropImage = (CropImageView)dialog.findViewById(R.id.crop_image_view);
        final View cropLoad = dialog.findViewById(R.id.crop_load_view);

        // Locks the crop frame's aspect ratio, so the user can resize the frame but not reshape
        // it.
        cropImage.setFixedAspectRatio(true);
        loadImage(activity, selectedImage, cropImage);

        cropBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel closes the dialog without uploading or calling the callback; with
                // cancelable off, this button is the user's way out.
                dialog.cancel();
            }
        });

        cropSelect.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("StaticFieldLeak")
            @Override
            public void onClick(View v) {
                cropLoad.setVisibility(View.VISIBLE);

                // Cropping runs on the main thread; only the resizing and encoding move to the
                // background task.
                Bitmap bitmap = cropImage.getCroppedImage();
                new PhotoToBase64(bitmap) {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        cropLoad.setVisibility(View.VISIBLE);
                    }

                    @Override
                    protected void onPostExecute(String s) {
                        super.onPostExecute(s);
                        // Runs back on the main thread, so the upload starts with the string from
                        // the background step.
                        cropRequestImage(activity, dialog, s, photoIndex, callback);
                    }

                }.execute();
            }
        });

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Anonymous subclasses in addShowCrop supply onPostExecute; this class only produces the
     * Base64 string.
     */
    @SuppressLint("StaticFieldLeak")
    private class PhotoToBase64 extends AsyncTask<Void, Void, String> {

        private Bitmap bitmap;

        PhotoToBase64(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        protected String doInBackground(Void... voids) {
            // Passes the crop through ImageUtils.getResizedBitmap with 500, then returns the
            // Base64 encoding of that result as the task's value.
            bitmap = ImageUtils.getResizedBitmap(bitmap, 500);
            return ImageUtils.bitmapToBase64String(bitmap);
        }
    }

    private void loadImage(@Nullable final Activity activity, @Nullable String selectedImage, @Nullable final CropImageView cropImageView) {
        if (activity == null || selectedImage == null || cropImageView == null) return;

        // Caching is off in memory and on disk, so the picked file is decoded fresh each time;
        // RGB_565 uses two bytes per pixel instead of four.
        GlideApp.with(activity)
                .asBitmap()
                .load(selectedImage)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .format(DecodeFormat.PREFER_RGB_565)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        cropImageView.setImageBitmap(resource);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                    }
                });
    }

    private void cropRequestImage(@Nullable final Activity activity, @Nullable final Dialog dialog, String base64Image, final int photoIndex, final ICropCallback callback) {
        // A null encoded string ends here without a callback or dismissal, leaving the dialog open
        // with its loading view.
        if (activity == null || dialog == null || base64Image == null) return;

        final VelroTorUpdatePicturesRequest request = new VelroTorUpdatePicturesRequest(base64Image, photoIndex, activity);
        ((BaseActivity)activity).getSpiceManager().execute(request, new RequestListener<CurrentUserResponse>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // If the activity is finishing, neither the callback nor dismiss runs.
                if (!activity.isFinishing()) {
                    if (callback != null) {
                        callback.onFailed();
                    }
                    dialog.dismiss();
                }
            }
            @Override
            public void onRequestSuccess(CurrentUserResponse currentUserResponse) {
                if (!activity.isFinishing()) {
                    if (currentUserResponse != null && currentUserResponse.getPayload() != null) {
                        String url;
                        // Indexes 0 to 3 map to the four numbered profile pictures; any other
                        // value, e.g. -1 or 4, reports the main profile picture URL.
                        switch (photoIndex) {
                            case 0: {
                                url = currentUserResponse.getPayload().getProf01();
                                break;
                            }
                            case 1: {
                                url = currentUserResponse.getPayload().getProf02();
                                break;
                            }
                            case 2: {
                                url = currentUserResponse.getPayload().getProf03();
                                break;
                            }
                            case 3: {
                                url = currentUserResponse.getPayload().getProf04();
                                break;
                            }
                            default: {
                                url = currentUserResponse.getPayload().getProfile_pic_url();
                                break;
                            }
                        }
                        if (callback != null) {
                            callback.onSuccess(url);
                        }
                    } else {
                        // A response without a payload counts as failure, but the dialog still
                        // closes below.
                        if (callback != null) {
                            callback.onFailed();
                        }
                    }
                    dialog.dismiss();
                }
            }
        });
    }
}
