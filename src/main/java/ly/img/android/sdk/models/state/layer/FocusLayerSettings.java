package ly.img.android.sdk.models.state.layer;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;

import ly.img.android.sdk.layer.base.LayerStandIn;
import ly.img.android.sdk.models.state.LayerListSettings;
import ly.img.android.sdk.models.state.manager.Settings;
import ly.img.android.sdk.tools.AbstractEditorTool;
import ly.img.sdk.android.annotations.StateEvents;

/**
 * The focus layer. This app configures no focus, so it never differs from its defaults; each layer
 * list makes its own.
 */
public class FocusLayerSettings extends Settings<FocusLayerSettings.Event> implements LayerListSettings.LayerSettings {

    public static final Parcelable.Creator<FocusLayerSettings> CREATOR = new Parcelable.Creator<FocusLayerSettings>() {
        @Override
        public FocusLayerSettings createFromParcel(Parcel source) {
            return new FocusLayerSettings(source);
        }

        @Override
        public FocusLayerSettings[] newArray(int size) {
            return new FocusLayerSettings[size];
        }
    };

    @StateEvents
    public enum Event {
        STATE_REVERTED,
        EDIT_MODE
    }

    private boolean inEditMode = false;
    private WeakReference<LayerStandIn> layerWeakReference = new WeakReference<>(null);

    public FocusLayerSettings() {
        super(Event.class);
    }

    protected FocusLayerSettings(Parcel in) {
        super(in);
    }

    @NonNull
    @Override
    public LayerStandIn getOrCreateLayer(@NonNull Context context) {
        LayerStandIn layer = getLayer();
        if (layer == null) {
            layer = new LayerStandIn(context);
            layerWeakReference = new WeakReference<>(layer);
        }
        return layer;
    }

    @Nullable
    @Override
    public LayerStandIn getLayer() {
        return layerWeakReference.get();
    }

    @Nullable
    @Override
    public Class<? extends AbstractEditorTool> getLayerToolClass() {
        return null;
    }

    @Override
    public void setIsInEditMode(boolean inEditMode) {
        this.inEditMode = inEditMode;
        notifyPropertyChanged(Event.EDIT_MODE);
    }

    @Override
    public boolean isInEditMode() {
        return inEditMode;
    }

    @Override
    public boolean isSingleton() {
        return false;
    }

    @Override
    public boolean hasNonDefaults() {
        return false;
    }
}
