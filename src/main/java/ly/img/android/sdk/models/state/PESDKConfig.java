/*
 * Holds a fixed editor configuration with six crop aspects (free crop first), an empty tool list
 * and no forced portrait or landscape crop. None of these has a setter here. The instance is
 * marked as a config object and hasNonDefaults answers false, so it never counts as changed. A
 * restored instance rebuilds the same values from its field initializers. CropAspect is the value
 * type of the aspect list and parcels its ratio by itself.
 */
package ly.img.android.sdk.models.state;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ly.img.android.sdk.models.config.interfaces.AspectConfigInterface;
import ly.img.android.sdk.models.config.interfaces.ToolConfigInterface;
import ly.img.android.sdk.models.state.manager.Settings;
import ly.img.sdk.android.annotations.StateEvents;

/**
 * The editor configuration: the crop aspects on offer (the free crop first), the tools and the
 * crops forced for portrait and landscape images. This app uses the defaults, so nothing of it is
 * parceled.
 */
public class PESDKConfig extends Settings<PESDKConfig.Event> {

    public static final Parcelable.Creator<PESDKConfig> CREATOR = new Parcelable.Creator<PESDKConfig>() {
        @Override
        public PESDKConfig createFromParcel(Parcel source) {
            return new PESDKConfig(source);
        }

        @Override
        public PESDKConfig[] newArray(int size) {
            return new PESDKConfig[size];
        }
    };

    @StateEvents
    public enum Event {
    }

    /**
     * Ratios are width over height: 1, then 4/3 divided at scale 10 with HALF_UP to 1.3333333333,
     * its inverse 0.75, 16/9 likewise to 1.7777777778 and its inverse 0.5625. The list is
     * unmodifiable, so add or set on it throws UnsupportedOperationException.
     */
    private final List<AspectConfigInterface> aspects = Collections.unmodifiableList(Arrays.<AspectConfigInterface>asList(
            new CropAspect(CropAspect.FREE),
            new CropAspect(BigDecimal.ONE),
            new CropAspect(new BigDecimal(4).divide(new BigDecimal(3), 10, RoundingMode.HALF_UP)),
            new CropAspect(new BigDecimal("0.75")),
            new CropAspect(new BigDecimal(16).divide(new BigDecimal(9), 10, RoundingMode.HALF_UP)),
            new CropAspect(new BigDecimal("0.5625"))
    ));
    private final List<ToolConfigInterface> tools = new ArrayList<>();
    /**
     * No setter exists, so both forced crops stay null and callers of their getters must handle
     * null.
     */
    private AspectConfigInterface forcePortraitCrop = null;
    private AspectConfigInterface forceLandscapeCrop = null;

    public PESDKConfig() {
        super(Event.class);
        // Set in both constructors, since the parcel path rebuilds the object without this flag.
        isConfigObject = true;
    }

    protected PESDKConfig(Parcel in) {
        super(in);
        isConfigObject = true;
    }

    public List<AspectConfigInterface> getAspects() {
        return aspects;
    }

    public List<ToolConfigInterface> getTools() {
        // Returns the field itself, not a copy, so tools a caller adds stay in this config.
        return tools;
    }

    public AspectConfigInterface getForcePortraitCrop() {
        return forcePortraitCrop;
    }

    public AspectConfigInterface getForceLandscapeCrop() {
        return forceLandscapeCrop;
    }

    @Override
    public boolean hasNonDefaults() {
        return false;
    }

    /**
     * A crop aspect (width / height); the aspect -1 is the free crop.
     */
    public static class CropAspect implements AspectConfigInterface {
        static final BigDecimal FREE = BigDecimal.valueOf(-1);

        public static final Parcelable.Creator<CropAspect> CREATOR = new Parcelable.Creator<CropAspect>() {
            @Override
            public CropAspect createFromParcel(Parcel source) {
                // Must read exactly what writeToParcel writes: one serializable BigDecimal.
                return new CropAspect((BigDecimal) source.readSerializable());
            }

            @Override
            public CropAspect[] newArray(int size) {
                return new CropAspect[size];
            }
        };

        private final BigDecimal aspect;

        CropAspect(BigDecimal aspect) {
            this.aspect = aspect;
        }

        @Override
        public boolean isFreeCrop() {
            // Any negative aspect counts as free, not only FREE itself; zero and positive ratios
            // do not.
            return aspect.signum() < 0;
        }

        @Override
        public BigDecimal getAspect() {
            return aspect;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            // compareTo ignores scale, so 0.75 and 0.750 are equal here, while BigDecimal.equals
            // would tell them apart.
            return aspect.compareTo(((CropAspect) o).aspect) == 0;
        }

        @Override
        public int hashCode() {
            // Hashes the double value, so aspects equal by compareTo, such as 0.75 and 0.750, also
            // get the same hash.
            return Double.valueOf(aspect.doubleValue()).hashCode();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeSerializable(aspect);
        }
    }
}
