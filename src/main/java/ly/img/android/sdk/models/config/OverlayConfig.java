/*
 * Names an overlay by an id string alone: equality, the hash and the parcel all use only the id.
 * Because the constructor is private, NON_BACKDROP and CREATOR are the only places in this class
 * that create instances.
 */
package ly.img.android.sdk.models.config;

import android.os.Parcel;
import android.os.Parcelable;

import ly.img.android.sdk.models.config.interfaces.OverlayConfigInterface;

/**
 * An overlay, named by its id. {@link #NON_BACKDROP} stands for no overlay.
 */
public class OverlayConfig implements OverlayConfigInterface {
    public static final OverlayConfig NON_BACKDROP = new OverlayConfig("imgly_overlay_none");

    /**
     * Reading NON_BACKDROP back gives the constant itself, so identity checks keep working.
     */
    public static final Parcelable.Creator<OverlayConfig> CREATOR = new Parcelable.Creator<OverlayConfig>() {
        @Override
        public OverlayConfig createFromParcel(Parcel source) {
            String id = source.readString();
            // Any other id becomes a new instance, which still equals every other instance with
            // the same id.
            return NON_BACKDROP.id.equals(id) ? NON_BACKDROP : new OverlayConfig(id);
        }

        @Override
        public OverlayConfig[] newArray(int size) {
            return new OverlayConfig[size];
        }
    };

    private final String id;

    private OverlayConfig(String id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Because ids are compared, an instance with NON_BACKDROP's id equals the constant even
        // when it is a different object.
        return id.equals(((OverlayConfig) o).id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
    }
}
