/*
 * Plain stand-in for com.google.android.gms.ads.AdLoader (Google Mobile Ads, play-services-ads, not
 * served by any registry). Ad serving is not rebuilt: loadAd always fails (no fill) on the main
 * thread, so the ad listener hears onAdFailedToLoad and the feed goes on without native ads
 * (BaseAdManager).
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;

public final class AdLoader {

    /** What a failing request reports: no ad to fill the slot. */
    private static final int ERROR_NO_FILL = 3;

    private final String adUnitId;
    private final String templateId;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        adUnitId = builder.adUnitId;
        templateId = builder.templateId;
        adListener = builder.adListener;
    }

    public static final class Builder {
        private final String adUnitId;
        private String templateId;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        /** The loaded listener would get ads of this template; none loads here. */
        public Builder forCustomTemplateAd(String templateId,
                                           NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener loadedListener,
                                           NativeCustomTemplateAd.OnCustomClickListener clickListener) {
            this.templateId = templateId;
            return this;
        }

        public Builder withAdListener(AdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }

    public void loadAd(PublisherAdRequest request) {
        Log.i("Ads", "Ads stand-in: native " + adUnitId + "/" + templateId + " not loaded, " + request);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(ERROR_NO_FILL);
                }
            }
        });
    }
}
