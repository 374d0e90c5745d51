/*
 * Process-wide singleton that supplies the interstitial display step for the shared ad logic in
 * BaseAdManager. init must run before getInstance, which returns null until then.
 */
package com.evroren.lib.manager.ad;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.velrotor.ui.R;

public class AdManager extends BaseAdManager {

    private static AdManager _instance;

    private AdManager(Context context) {
        super(context);
    }

    public static void init(Context context) {
        // Later init calls are ignored, so the context from the first call stays in use.
        if (_instance == null) {
            _instance = new AdManager(context);
        }
    }

    public static AdManager getInstance() {
        return _instance;
    }

    @Override
    protected void showInterstitialAd(Activity activity) {
        // A new ad object is built on every call and is shown only once its load succeeds.
        final PublisherInterstitialAd interstitialAd = new PublisherInterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.key_interstitial));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });
        // true selects the request builder that carries the registered test devices.
        interstitialAd.loadAd(getPublisherRequest(true));
    }
}
