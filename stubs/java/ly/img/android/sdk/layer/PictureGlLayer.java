/*
 * Stand-in for the photo-editor SDK's picture layer (ly.img.android.sdk.layer.PictureGlLayer),
 * which renders the image with OpenGL. The renderer is not rebuilt: there is no GL thread, so
 * work for it runs at once, and an offscreen render gives an empty 1x1 bitmap.
 */
package ly.img.android.sdk.layer;

import android.content.Context;
import android.graphics.Bitmap;

import ly.img.android.sdk.layer.base.LayerStandIn;

public class PictureGlLayer extends LayerStandIn {

    public PictureGlLayer(Context context) {
        super(context);
    }

    public void runWithGlContext(Runnable runnable) {
        runnable.run();
    }

    public Bitmap renderOffscreen() {
        return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    }
}
