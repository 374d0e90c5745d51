/*
 * Stand-in for the photo-editor SDK's crop layer (ly.img.android.sdk.layer.TransformUILayer), the
 * crop frame and handles of its editor screen. The editor screen is not rebuilt; it draws nothing.
 */
package ly.img.android.sdk.layer;

import android.content.Context;

import ly.img.android.sdk.layer.base.LayerStandIn;

public class TransformUILayer extends LayerStandIn {

    public TransformUILayer(Context context) {
        super(context);
    }
}
