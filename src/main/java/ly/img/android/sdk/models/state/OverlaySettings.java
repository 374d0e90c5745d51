/*
 * Holds the overlay layer's state: the chosen overlay config, blend mode and intensity (all
 * revertible), plus placement values and a mirror flag. Setters store a value and fire the
 * matching Event. Intensity is clamped into 0-1 first. One OverlayGlLayer is created lazily and
 * kept only through a weak reference. As a singleton, LayerListSettings parcels it as a class
 * reference and resolves it back to the handler's instance.
 */
package ly.img.android.sdk.models.state;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;

import ly.img.android.Feature;
import ly.img.android.PESDK;
import ly.img.android.sdk.layer.OverlayGlLayer;
import ly.img.android.sdk.layer.base.ProcessableLayerI;
import ly.img.android.sdk.models.config.OverlayConfig;
import ly.img.android.sdk.models.config.interfaces.OverlayConfigInterface;
import ly.img.android.sdk.models.constant.BlendMode;
import ly.img.android.sdk.models.state.manager.Settings;
import ly.img.android.sdk.models.state.manager.StateHandler;
import ly.img.android.sdk.tools.AbstractEditorTool;
import ly.img.android.sdk.tools.OverlayEditorTool;
import ly.img.sdk.android.annotations.StateEvents;

public class OverlaySettings extends Settings<OverlaySettings.Event> implements LayerListSettings.LayerSettings {

    /**
     * Rebuilds instances through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<OverlaySettings> CREATOR =
            new Parcelable.Creator<OverlaySettings>() {
                @Override
                public OverlaySettings createFromParcel(Parcel source) {
                    return new OverlaySettings(source);
                }

                @Override
                public OverlaySettings[] newArray(int size) {
                    return new OverlaySettings[size];
                }
            };

    @StateEvents
    public enum Event {
        /**
         * callPreviewDirty fires PREVIEW_DIRTY. The setters fire BLEND_MODE, BACKDROP and
         * INTENSITY.
         */
        STATE_REVERTED,
        BACKDROP,
        BLEND_MODE,
        INTENSITY,
        PREVIEW_DIRTY(),
        POSITION,
        PLACEMENT_INVALID
    }

    private static final double MIN_STICKER_SCALING = 1f;
    private static final double MAX_STICKER_SCALING = 2f;
    /**
     * Placement starts at x and y 0.5, size 1 and angle 0. These values are read and written only
     * by the parcel code here.
     */
    private float overlayAngle = 0;
    private double overlayX = 0.5;
    private double overlayY = 0.5;
    private double overlaySize = 1;
    private boolean horizontalMirrored = false;

    /**
     * The NON_BACKDROP default counts as no overlay in hasNonDefaults.
     */
    @RevertibleField
    private OverlayConfigInterface overlayConfig = OverlayConfig.NON_BACKDROP;
    @RevertibleField
    private BlendMode blendMode = BlendMode.NORMAL;

    @RevertibleField
    private float overlayIntensity = 0.5f;

    public OverlaySettings() {
        super(Event.class);
        // Starts as an empty reference, so getLayer returns null before the first
        // getOrCreateLayer.
        layerWeakReference = new WeakReference<>(null);
    }

    protected OverlaySettings(Parcel in) {
        super(in);
        layerWeakReference = new WeakReference<>(null);

        // Reads only when the OVERLAY feature is enabled. writeToParcel applies the same check, so
        // both sides stay aligned.
        if(PESDK.hasFeature(Feature.OVERLAY)) {
            int tmpBlendMode = in.readInt();
            // -1 stands for a null blend mode. Any other value is an index into
            // BlendMode.values().
            this.blendMode = tmpBlendMode == -1 ? null : BlendMode.values()[tmpBlendMode];
            this.overlayConfig = in.readParcelable(OverlayConfigInterface.class.getClassLoader());
            this.overlaySize = in.readDouble();
            this.overlayX = in.readDouble();
            this.overlayY = in.readDouble();
            this.overlayAngle = in.readFloat();
            overlayIntensity = in.readFloat();
        }
    }

    @Override
    protected void onBind(StateHandler stateHandler) {
        super.onBind(stateHandler);

    }

    public BlendMode getBlendMode() {
        return blendMode;
    }

    /**
     * No null check. A null mode is parceled as -1 and restored as null.
     */
    public void setBlendMode(BlendMode blendMode) {
        this.blendMode = blendMode;
        notifyPropertyChanged(Event.BLEND_MODE);
    }

    /**
     * Only fires the event; no field changes.
     */
    public void callPreviewDirty() {
        notifyPropertyChanged(Event.PREVIEW_DIRTY);
    }

    public OverlayConfigInterface getOverlayConfig() {
        return overlayConfig;
    }

    public void setOverlayConfig(@NonNull OverlayConfigInterface overlayConfig) {
        this.overlayConfig = overlayConfig;
        notifyPropertyChanged(Event.BACKDROP);
    }

    public float getIntensity() {
        return overlayIntensity;
    }

    public void setIntensity(@FloatRange(from = 0, to = 1) float intensity) {
        // Clamps into 0-1. For example, 1.4 gives 1, -0.2 gives 0 and 0.3 stays. NaN fails
        // intensity > 0 and becomes 0.
        this.overlayIntensity = intensity > 0 ? (intensity < 1 ? intensity : 1) : 0;
        notifyPropertyChanged(Event.INTENSITY);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        if(PESDK.hasFeature(Feature.OVERLAY)) {
            // Same order as the Parcel constructor reads.
            dest.writeInt(this.blendMode == null ? -1 : this.blendMode.ordinal());
            dest.writeParcelable(this.overlayConfig, flags);
            dest.writeDouble(this.overlaySize);
            dest.writeDouble(this.overlayX);
            dest.writeDouble(this.overlayY);
            dest.writeFloat(this.overlayAngle);
            dest.writeFloat(this.overlayIntensity);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean hasNonDefaults() {
        // True only when a real overlay is chosen and intensity is above zero. The defaults
        // (NON_BACKDROP, 0.5) give false.
        return overlayConfig != null && overlayConfig != OverlayConfig.NON_BACKDROP && overlayIntensity != 0f;
    }

    /**
     * Holds the layer weakly. Once it is collected, getLayer returns null and getOrCreateLayer
     * builds a new one.
     */
    private WeakReference<ProcessableLayerI> layerWeakReference;

    @NonNull
    @Override
    public ProcessableLayerI getOrCreateLayer(@NonNull Context context) {
        // Reuses the live layer, so repeated calls share one OverlayGlLayer.
        ProcessableLayerI layer = getLayer();
        if (layer == null) {
            layer = new OverlayGlLayer(context, OverlaySettings.this);
            layerWeakReference = new WeakReference<>(layer);
        }
        return layer;
    }

    @Nullable
    @Override
    public ProcessableLayerI getLayer() {
        return layerWeakReference.get();
    }

    @Override
    public Class<? extends AbstractEditorTool> getLayerToolClass() {
        return OverlayEditorTool.class;
    }

    @Override
    public void setIsInEditMode(boolean inEditMode) {
    }

    @Override
    public boolean isInEditMode() {
        return false;
    }

    @Override
    public boolean isSingleton() {
        // True makes LayerListSettings.writeToParcel store this as a StaticLayerReferance.
        return true;
    }
}
