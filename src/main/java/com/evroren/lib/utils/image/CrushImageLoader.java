/*
 * Configures the Universal Image Loader singleton with default display options that cache in
 * memory and on disk and follow EXIF orientation.
 */
package com.evroren.lib.utils.image;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class CrushImageLoader {

    public static void initImageLoader(Context context) {
        DisplayImageOptions options = createDefaultDisplayOptions().build();
        // Limits the disk cache to five files and makes the shared options the default for every
        // display call.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .diskCacheFileCount(5)
                .defaultDisplayImageOptions(options)
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Returns the unbuilt builder, so callers can add options before build().
     */
    public static DisplayImageOptions.Builder createDefaultDisplayOptions() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true);
    }
}
