package ly.img.android.sdk.models.state.layer;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;

import ly.img.android.sdk.layer.PictureGlLayer;
import ly.img.android.sdk.models.state.LayerListSettings;
import ly.img.android.sdk.models.state.manager.Settings;
import ly.img.android.sdk.tools.AbstractEditorTool;
import ly.img.sdk.android.annotations.StateEvents;

/**
 * The picture layer: the loaded image at the bottom of the layer list. Each layer list makes its
 * own.
 */
public class PictureLayerSettings extends Settings<PictureLayerSettings.Event> implements LayerListSettings.LayerSettings {

    public static final Parcelable.Creator<PictureLayerSettings> CREATOR = new Parcelable.Creator<PictureLayerSettings>() {
        @Override
        public PictureLayerSettings createFromParcel(Parcel source) {
            return new PictureLayerSettings(source);
        }

        @Override
        public PictureLayerSettings[] newArray(int size) {
            return new PictureLayerSettings[size];
        }
    };

    @StateEvents
    public enum Event {
        STATE_REVERTED,
        EDIT_MODE
    }

    private boolean inEditMode = false;
    private WeakReference<PictureGlLayer> layerWeakReference = new WeakReference<>(null);

    public PictureLayerSettings() {
        super(Event.class);
    }

    protected PictureLayerSettings(Parcel in) {
        super(in);
    }

    @NonNull
    @Override
    public PictureGlLayer getOrCreateLayer(@NonNull Context context) {
        PictureGlLayer layer = getLayer();
        if (layer == null) {
            layer = new PictureGlLayer(context);
            layerWeakReference = new WeakReference<>(layer);
        }
        return layer;
    }

    @Nullable
    @Override
    public PictureGlLayer getLayer() {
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
