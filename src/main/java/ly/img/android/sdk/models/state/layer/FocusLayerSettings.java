/*
 * Supplies PlainLayerSettings with its layer type. createLayer builds a new layer for the given
 * context on each call, and PlainLayerSettings holds the result only through a weak reference. The
 * same layer is returned until it is collected.
 */
package ly.img.android.sdk.models.state.layer;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import ly.img.android.sdk.layer.base.LayerStandIn;

/**
 * The focus layer. This app configures no focus, so it never differs from its defaults; each layer
 * list makes its own.
 */
public class FocusLayerSettings extends PlainLayerSettings<LayerStandIn> {

    public static final Parcelable.Creator<FocusLayerSettings> CREATOR = new Parcelable.Creator<FocusLayerSettings>() {
        @Override
        public FocusLayerSettings createFromParcel(Parcel source) {
            // The Parcel constructor lets StateObservable read back the event enum class it wrote.
            return new FocusLayerSettings(source);
        }

        @Override
        public FocusLayerSettings[] newArray(int size) {
            return new FocusLayerSettings[size];
        }
    };

    public FocusLayerSettings() {
        super();
    }

    protected FocusLayerSettings(Parcel in) {
        super(in);
    }

    @NonNull
    @Override
    protected LayerStandIn createLayer(@NonNull Context context) {
        return new LayerStandIn(context);
    }

    @Override
    public boolean isSingleton() {
        // Returning false lets several of these settings coexist, one per layer list.
        return false;
    }
}
