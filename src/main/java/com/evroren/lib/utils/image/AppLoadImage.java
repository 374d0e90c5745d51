/*
 * Wraps Glide for loading remote images, drawable resources and GIFs into views or custom targets.
 * Every request uses the application context from VelrotorApplication, so loads are not tied to an
 * activity's lifecycle. Every method except loadGif decodes as RGB_565, and all of them cache with
 * DiskCacheStrategy.ALL. The overloads differ in an optional circle crop, a result listener, and a
 * gender-based error placeholder taken from getDefaultImageRes. A null required argument makes a
 * method return without loading.
 */
package com.evroren.lib.utils.image;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.velrotor.ui.VelrotorApplication;
import com.velrotor.ui.R;

public class AppLoadImage {
    public static AppLoadImage getInstance() {
        return Loader.INSTANCE;
    }

    private static class Loader {
        static volatile AppLoadImage INSTANCE = new AppLoadImage();
    }

    /**
     * An empty or null url loads nothing and leaves the view's current image in place;
     * fitCenterRound true adds a circle crop.
     */
    public void loader(String url, ImageView imageView, boolean fitCenterRound) {
        if (imageView == null) return;
        if (!fitCenterRound) {
            if (!TextUtils.isEmpty(url)) {
                GlideApp.with(VelrotorApplication.getGeneralContext())
                        .load(url)
                        .format(DecodeFormat.PREFER_RGB_565)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imageView);
            }
        } else {
            if (!TextUtils.isEmpty(url)) {
                // CircleCrop via bitmapTransform crops the image to a circle before it is cached
                // and shown.
                GlideApp.with(VelrotorApplication.getGeneralContext())
                        .load(url)
                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                        .format(DecodeFormat.PREFER_RGB_565)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imageView);
            }
        }
    }

    public void loadImageWithGender(@Nullable String url, @Nullable String gender, @Nullable ImageView imageView, @Nullable RequestListener listener) {
        // A null listener skips the load entirely, so callers that want no listener must use the
        // boolean overload.
        if (url == null || imageView == null || listener == null) return;
        // error() takes the boxed resource id from getDefaultImageRes and shows it when the url
        // fails to load.
        GlideApp.with(VelrotorApplication.getGeneralContext())
                .load(url)
                .listener(listener)
                .error(getDefaultImageRes(gender))
                .format(DecodeFormat.PREFER_RGB_565)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    /**
     * Same gender fallback without a listener; an empty but non-null url still reaches Glide,
     * unlike in loader.
     */
    public void loadImageWithGender(@Nullable String url, @Nullable String gender, @Nullable ImageView imageView, boolean isRounded) {
        if (url == null || imageView == null) return;

        if (isRounded) {
            GlideApp.with(VelrotorApplication.getGeneralContext())
                    .load(url)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .error(getDefaultImageRes(gender))
                    .format(DecodeFormat.PREFER_RGB_565)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        } else {
            GlideApp.with(VelrotorApplication.getGeneralContext())
                    .load(url)
                    .error(getDefaultImageRes(gender))
                    .format(DecodeFormat.PREFER_RGB_565)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        }
    }

    /**
     * Delivers a decoded Bitmap to the given target instead of a view, with no transform.
     */
    public void loadImageIntoSimpleTarget(@Nullable String url, @Nullable SimpleTarget<Bitmap> target) {
        if (url == null || target == null) return;
        GlideApp.with(VelrotorApplication.getGeneralContext())
                .asBitmap()
                .load(url)
                .format(DecodeFormat.PREFER_RGB_565)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(target);
    }

    /**
     * Bitmap variant with a typed listener; as in the other listener overloads, a null listener
     * means nothing loads.
     */
    public void loadImageAsBitmap(@Nullable String url, @Nullable ImageView imageView, boolean isRounded, @Nullable RequestListener<Bitmap> listener) {
        if (url == null || imageView == null || listener == null) return;

        if (isRounded) {
            // asBitmap comes before load, so the listener receives a Bitmap that matches
            // RequestListener<Bitmap>.
            GlideApp.with(VelrotorApplication.getGeneralContext())
                    .asBitmap()
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .load(url)
                    .listener(listener)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        } else {
            GlideApp.with(VelrotorApplication.getGeneralContext())
                    .asBitmap()
                    .load(url)
                    .listener(listener)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        }
    }

    /**
     * Listener overload for drawables; no error placeholder is set, so failures show only through
     * the listener.
     */
    public void loadImage(@Nullable String url, @Nullable ImageView imageView, boolean isRounded, @Nullable RequestListener listener) {
        if (url == null || imageView == null || listener == null) return;

        if (isRounded) {
            GlideApp.with(VelrotorApplication.getGeneralContext())
                    .load(url)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .listener(listener)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        } else {
            GlideApp.with(VelrotorApplication.getGeneralContext())
                    .load(url)
                    .listener(listener)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        }
    }

    /**
     * Loads a local drawable resource id; only the view and the listener are checked, since an int
     * cannot be null.
     */
    public void loadImage(int res, @Nullable ImageView imageView, @Nullable RequestListener listener) {
        if (imageView == null || listener == null) return;

        GlideApp.with(VelrotorApplication.getGeneralContext())
                .load(res)
                .listener(listener)
                .format(DecodeFormat.PREFER_RGB_565)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    /**
     * Plainest url overload: no listener or error placeholder, with an optional circle crop.
     */
    public void loadImage(@Nullable String url, @Nullable ImageView imageView, boolean isRounded) {
        if (url == null || imageView == null) return;

        if (isRounded) {
            GlideApp.with(VelrotorApplication.getGeneralContext())
                    .load(url)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .format(DecodeFormat.PREFER_RGB_565)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        } else {
            GlideApp.with(VelrotorApplication.getGeneralContext())
                    .load(url)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        }
    }

    /**
     * Decodes as an animated GIF; unlike the other methods, it sets no RGB_565 format and does not
     * check url.
     */
    public void loadGif(String url, ImageView imageView) {
        if (imageView == null) return;
        GlideApp.with(VelrotorApplication.getGeneralContext())
                .asGif()
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    /**
     * A null or empty gender gives the neutral default. The match is exact and case-sensitive, so
     * only "male" picks the male placeholder, and anything else, e.g. "Male" or "other", gets the
     * female one.
     */
    public Integer getDefaultImageRes(String gender) {
        return TextUtils.isEmpty(gender) ? R.drawable.default_image :
                (gender.equals("male") ? R.drawable.placeholder_male : R.drawable.placeholder_female);
    }
}
