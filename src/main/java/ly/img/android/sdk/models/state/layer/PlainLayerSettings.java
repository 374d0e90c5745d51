/*
 * Base for layer settings whose only state is the edit mode flag. Subclasses supply createLayer,
 * and getOrCreateLayer keeps the layer it made in a weak reference, so these settings never keep
 * it alive. Setting the edit mode reports EDIT_MODE through notifyPropertyChanged, which reaches
 * the handler only once the model is bound and not frozen.
 */
package ly.img.android.sdk.models.state.layer;

import android.content.Context;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;

import ly.img.android.sdk.layer.base.LayerI;
import ly.img.android.sdk.models.state.LayerListSettings;
import ly.img.android.sdk.models.state.manager.Settings;
import ly.img.android.sdk.tools.AbstractEditorTool;
import ly.img.sdk.android.annotations.StateEvents;

/**
 * A layer this app never configures: it only makes its layer and keeps the edit mode, so it never
 * differs from its defaults.
 */
public abstract class PlainLayerSettings<L extends LayerI> extends Settings<PlainLayerSettings.Event> implements LayerListSettings.LayerSettings {

    @StateEvents
    public enum Event {
        STATE_REVERTED,
        EDIT_MODE
    }

    private boolean inEditMode = false;
    /**
     * Starts as a reference to null, so getLayer returns null until the first getOrCreateLayer.
     */
    private WeakReference<L> layerWeakReference = new WeakReference<>(null);

    protected PlainLayerSettings() {
        super(Event.class);
    }

    protected PlainLayerSettings(Parcel in) {
        super(in);
    }

    @NonNull
    protected abstract L createLayer(@NonNull Context context);

    @NonNull
    @Override
    public L getOrCreateLayer(@NonNull Context context) {
        // Reads the reference once into a local, so the layer cannot be collected between the null
        // check and the return.
        L layer = getLayer();
        if (layer == null) {
            layer = createLayer(context);
            layerWeakReference = new WeakReference<>(layer);
        }
        return layer;
    }

    @Nullable
    @Override
    public L getLayer() {
        return layerWeakReference.get();
    }

    @Nullable
    @Override
    public Class<? extends AbstractEditorTool> getLayerToolClass() {
        // No editor tool is tied to these layers.
        return null;
    }

    @Override
    public void setIsInEditMode(boolean inEditMode) {
        this.inEditMode = inEditMode;
        // Fires even when the value did not change.
        notifyPropertyChanged(Event.EDIT_MODE);
    }

    @Override
    public boolean isInEditMode() {
        return inEditMode;
    }

    @Override
    public boolean hasNonDefaults() {
        return false;
    }
}
