package ly.img.android.sdk.models.state.layer;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import ly.img.android.sdk.layer.base.LayerStandIn;

/**
 * The brush layer. This app records no brush strokes, so it never differs from its defaults; it is
 * a singleton of the settings list.
 */
public class BrushLayerSettings extends PlainLayerSettings<LayerStandIn> {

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

    public BrushLayerSettings() {
        super();
    }

    protected BrushLayerSettings(Parcel in) {
        super(in);
    }

    @NonNull
    @Override
    protected LayerStandIn createLayer(@NonNull Context context) {
        return new LayerStandIn(context);
    }

    @Override
    public boolean isSingleton() {
        return true;
    }
}
