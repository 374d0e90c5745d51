/*
 * Binds PictureGlLayer into PlainLayerSettings. getOrCreateLayer calls createLayer only while no
 * layer is held, so the picture layer is built lazily. It is built again after its weak reference
 * has been cleared.
 */
package ly.img.android.sdk.models.state.layer;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import ly.img.android.sdk.layer.PictureGlLayer;

/**
 * The picture layer: the loaded image at the bottom of the layer list. Each layer list makes its
 * own.
 */
public class PictureLayerSettings extends PlainLayerSettings<PictureGlLayer> {

    public static final Parcelable.Creator<PictureLayerSettings> CREATOR = new Parcelable.Creator<PictureLayerSettings>() {
        @Override
        public PictureLayerSettings createFromParcel(Parcel source) {
            // The Parcel constructor lets StateObservable read back its event enum class.
            return new PictureLayerSettings(source);
        }

        @Override
        public PictureLayerSettings[] newArray(int size) {
            return new PictureLayerSettings[size];
        }
    };

    public PictureLayerSettings() {
        super();
    }

    protected PictureLayerSettings(Parcel in) {
        super(in);
    }

    @NonNull
    @Override
    protected PictureGlLayer createLayer(@NonNull Context context) {
        // Called only from getOrCreateLayer, which caches the result weakly; each call returns a
        // new layer, never null.
        return new PictureGlLayer(context);
    }

    @Override
    public boolean isSingleton() {
        return false;
    }
}
