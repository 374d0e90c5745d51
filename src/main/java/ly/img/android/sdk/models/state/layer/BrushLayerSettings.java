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
 * The brush layer. This app records no brush strokes, so it never differs from its defaults; it is
 * a singleton of the settings list.
 */
public class BrushLayerSettings extends Settings<BrushLayerSettings.Event> implements LayerListSettings.LayerSettings {

    public static final Parcelable.Creator<BrushLayerSettings> CREATOR = new Parcelable.Creator<BrushLayerSettings>() {
        @Override
        public BrushLayerSettings createFromParcel(Parcel source) {
            return new BrushLayerSettings(source);
        }

        @Override
        public BrushLayerSettings[] newArray(int size) {
            return new BrushLayerSettings[size];
        }
    };

    @StateEvents
    public enum Event {
        STATE_REVERTED,
        EDIT_MODE
    }

    private boolean inEditMode = false;
    private WeakReference<LayerStandIn> layerWeakReference = new WeakReference<>(null);

    public BrushLayerSettings() {
        super(Event.class);
    }

    protected BrushLayerSettings(Parcel in) {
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
        return true;
    }

    @Override
    public boolean hasNonDefaults() {
        return false;
    }
}
