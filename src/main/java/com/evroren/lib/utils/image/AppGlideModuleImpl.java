package com.evroren.lib.utils.image;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The app's Glide module. Glide's annotation processor generates GlideApp in this package from
 * it.
 */
@GlideModule
public final class AppGlideModuleImpl extends AppGlideModule {

    /**
     * No library declares its module in a manifest, so manifest parsing is skipped.
     */
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
