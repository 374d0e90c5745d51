package ly.img.android.sdk.models.state;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import ly.img.android.sdk.layer.base.LayerStandIn;
import ly.img.android.sdk.models.state.layer.PlainLayerSettings;

/**
 * The frame layer. This app configures no frame, so it never differs from its defaults; it is a
 * singleton of the settings list.
 */
public class FrameSettings extends PlainLayerSettings<LayerStandIn> {

    public static final Parcelable.Creator<FrameSettings> CREATOR = new Parcelable.Creator<FrameSettings>() {
        @Override
        public FrameSettings createFromParcel(Parcel source) {
            return new FrameSettings(source);
        }

        @Override
        public FrameSettings[] newArray(int size) {
            return new FrameSettings[size];
        }
    };

    public FrameSettings() {
        super();
    }

    protected FrameSettings(Parcel in) {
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
