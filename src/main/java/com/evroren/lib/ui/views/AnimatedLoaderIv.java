/*
 * Shows an animated loader by having the Ion library load the bundled loader.gif asset into this
 * view during construction.
 */
package com.evroren.lib.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.koushikdutta.ion.Ion;

public class AnimatedLoaderIv extends ImageView {


    public AnimatedLoaderIv(Context context, AttributeSet attrs) {
        super(context, attrs);
        Ion.with(this)
                .load("file:///android_asset/loader.gif");
    }

}
