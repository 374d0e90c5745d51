/*
 * Plain stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads, play-services-ads,
 * not served by any registry). Ad serving is not rebuilt: every ad fails to load, so the app's
 * fallbacks run (AdManager, BaseAdManager).
 */
package com.google.android.gms.ads;

/** Hears how loading an ad went; an ad here never loads. */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
