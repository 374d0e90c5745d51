/*
 * Stand-in for the photo-editor SDK's view that holds the layers of its editor screen
 * (ly.img.android.sdk.views.LayerView). The editor screen is not rebuilt.
 */
package ly.img.android.sdk.views;

import android.content.Context;
import android.view.View;

public class LayerView extends View {

    public LayerView(Context context) {
        super(context);
    }
}
