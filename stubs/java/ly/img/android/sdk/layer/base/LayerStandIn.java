/*
 * Stand-in for the photo-editor SDK's layer renderers (the GPU and view layers of its editor
 * screen, such as the picture, focus, brush, frame, overlay and crop layers), which are not
 * rebuilt: a layer that draws nothing, takes no input and makes no operator.
 */
package ly.img.android.sdk.layer.base;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import ly.img.android.sdk.models.chunk.SourceRequestAnswerI;
import ly.img.android.sdk.models.chunk.Transformation;
import ly.img.android.sdk.models.state.manager.StateHandler;
import ly.img.android.sdk.operator.export.Operator;
import ly.img.android.sdk.utils.TransformedMotionEvent;
import ly.img.android.sdk.views.LayerView;

public class LayerStandIn implements ProcessableLayerI {

    public LayerStandIn(Context context) {
    }

    @Override
    public void setLayerContainerCallback(LayerView layerView) {
    }

    @Override
    public void setImageRect(@NonNull Rect aspect) {
    }

    @Override
    public void setTransformation(@NonNull Transformation transformation) {
    }

    @Override
    public void onMotionEvent(@NonNull TransformedMotionEvent event) {
    }

    @Override
    public boolean doRespondOnClick(@NonNull TransformedMotionEvent eventDownLocation) {
        return false;
    }

    @Nullable
    @Override
    public Operator generateOperator(@NonNull StateHandler stateHandler) {
        return null;
    }

    @Override
    public boolean releaseOperatorDirtyFlag() {
        return false;
    }

    @Override
    public void onOperatorResult(SourceRequestAnswerI sourceRequestAnswer) {
    }

    @Nullable
    @Override
    public View getView(Context context) {
        return null;
    }

    @Override
    public boolean isRelativeToCrop() {
        return false;
    }
}
