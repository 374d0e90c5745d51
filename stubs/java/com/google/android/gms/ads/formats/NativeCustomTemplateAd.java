/*
 * Plain stand-in for com.google.android.gms.ads.formats.NativeCustomTemplateAd (Google Mobile Ads,
 * play-services-ads, not served by any registry): the native ad type and its listeners that
 * BaseAdManager uses. No native ad is ever loaded here.
 */
package com.google.android.gms.ads.formats;

public interface NativeCustomTemplateAd {

    interface OnCustomTemplateAdLoadedListener {
        void onCustomTemplateAdLoaded(NativeCustomTemplateAd ad);
    }

    interface OnCustomClickListener {
        void onCustomClick(NativeCustomTemplateAd ad, String assetName);
    }

    /** The text of the template field with this name. */
    CharSequence getText(String assetName);

    void recordImpression();
}
