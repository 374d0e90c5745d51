/*
 * Stand-in for the photo-editor SDK's overlay layer (ly.img.android.sdk.layer.OverlayGlLayer),
 * which blends the overlay over the image with OpenGL. The renderer is not rebuilt; it draws
 * nothing.
 */
package ly.img.android.sdk.layer;

import android.content.Context;

import ly.img.android.sdk.layer.base.LayerStandIn;
import ly.img.android.sdk.models.state.OverlaySettings;

public class OverlayGlLayer extends LayerStandIn {

    public OverlayGlLayer(Context context, OverlaySettings overlaySettings) {
        super(context);
    }
}
