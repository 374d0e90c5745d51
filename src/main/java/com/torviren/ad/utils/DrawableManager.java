package com.torviren.ad.utils;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads the ad's images from their URLs and keeps each one, so an image that shows twice (or in
 * both orientations) is fetched once. Each caller gets its own drawable of the kept image.
 */
public class DrawableManager {

    private static DrawableManager instance;
    private final Map<String, Drawable.ConstantState> drawables = new ConcurrentHashMap<String, Drawable.ConstantState>();

    public static synchronized DrawableManager getInstance() {
        if (instance == null) {
            instance = new DrawableManager();
        }
        return instance;
    }

    /**
     * Fetches on the calling thread; null when the image can't be had.
     */
    public Drawable fetchDrawable(String urlString) {
        Drawable.ConstantState state = drawables.get(urlString);
        if (state == null) {
            try (InputStream is = new URL(urlString).openStream()) {
                Drawable drawable = Drawable.createFromStream(is, urlString);
                if (drawable == null) {
                    return null;
                }
                state = drawable.getConstantState();
                drawables.put(urlString, state);
            } catch (IOException e) {
                Log.w("BFIO", "Image failed: " + urlString);
                return null;
            }
        }
        return state.newDrawable();
    }

    /**
     * Fetches on a background thread and sets the image on the view from its UI thread.
     */
    public void fetchDrawableOnThread(final String urlString, final ImageView imageView) {
        if (drawables.containsKey(urlString)) {
            imageView.setImageDrawable(fetchDrawable(urlString));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Drawable drawable = fetchDrawable(urlString);
                if (drawable != null) {
                    imageView.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageDrawable(drawable);
                        }
                    });
                }
            }
        }).start();
    }
}
