/*
 * Plain stand-in for com.google.android.gms.ads.doubleclick.PublisherInterstitialAd (Google Mobile
 * Ads, play-services-ads, not served by any registry). Ad serving is not rebuilt: loadAd always
 * fails (no fill) on the main thread, so the listener hears onAdFailedToLoad and nothing is shown
 * (AdManager).
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdListener;

public final class PublisherInterstitialAd {

    private String adUnitId;
    private AdListener adListener;

    public PublisherInterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(final PublisherAdRequest request) {
        Log.i("Ads", "Ads stand-in: interstitial " + adUnitId + " not loaded, " + request);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(PublisherAdRequest.ERROR_NO_FILL);
                }
            }
        });
    }

    /** Nothing is ever loaded, so nothing is shown. */
    public void show() {
        Log.i("Ads", "Ads stand-in: no interstitial loaded to show");
    }
}
