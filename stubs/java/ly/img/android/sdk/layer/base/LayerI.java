/*
 * Stand-in for the photo-editor SDK's layer interface (ly.img.android.sdk.layer.base.LayerI): a
 * layer of the editor screen that draws on the GPU or in a view. The renderer is not rebuilt; this
 * holds the members the layer settings implement.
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

public interface LayerI {
    void setLayerContainerCallback(LayerView layerView);

    void setImageRect(@NonNull Rect aspect);

    void setTransformation(@NonNull Transformation transformation);

    void onMotionEvent(@NonNull TransformedMotionEvent event);

    boolean doRespondOnClick(@NonNull TransformedMotionEvent eventDownLocation);

    @Nullable
    Operator generateOperator(@NonNull StateHandler stateHandler);

    boolean releaseOperatorDirtyFlag();

    void onOperatorResult(SourceRequestAnswerI sourceRequestAnswer);

    @Nullable
    View getView(Context context);

    boolean isRelativeToCrop();
}
