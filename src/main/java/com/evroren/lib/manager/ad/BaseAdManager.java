/*
 * Loads a native custom-template ad and copies its text assets into a FeedUser flagged as an ad.
 * Also decides from server-sent rules whether an interstitial should appear, and builds the
 * targeted ad request that both paths use. Subclasses supply only how an interstitial is
 * displayed. Ad rules, the current user, matched ad ids, the app-open count and the last-shown
 * time are all read from the SettingManager singleton. That singleton must already hold a current
 * user before any request is built.
 */
package com.evroren.lib.manager.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.model.user.FeedUser;
import com.evroren.lib.model.user.UpdateResponse;
import com.evroren.lib.utils.AppUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;
import com.velrotor.ui.R;

import java.util.ArrayList;
import java.util.Date;

public abstract class BaseAdManager {

    /**
     * These device ids are added to a request only when getPublisherRequest is called with
     * isTestMode true.
     */
    private static final ArrayList<String> ADS_TEST_DEVICES = new ArrayList<String>() {{
        add("472BA9B9F4DEDF6D9CE3F1400EDE4BD3");
    }};

    /**
     * Text asset names read from the native custom template. For the profile picture,
     * NATIVE_AD_KEY_USER_PROFILE_PIC is tried first and NATIVE_AD_KEY_PROFILE_PIC is the fallback.
     */
    protected static final String NATIVE_AD_KEY_ID = "id", NATIVE_AD_KEY_AGE = "age", NATIVE_AD_KEY_NAME = "name",
            NATIVE_AD_KEY_BIO = "bio", NATIVE_AD_KEY_SUBTITLE = "subtitle", NATIVE_AD_KEY_LOCATION = "location",
            NATIVE_AD_KEY_PROFILE_PIC = "profile_pic", NATIVE_AD_KEY_PIC1 = "pic1", NATIVE_AD_KEY_PIC2 = "pic2",
            NATIVE_AD_KEY_PIC3 = "pic3", NATIVE_AD_KEY_PIC4 = "pic4", NATIVE_AD_KEY_MESSAGE = "message", NATIVE_AD_KEY_USER_PROFILE_PIC = "user_profile_pic_url";

    protected final Context context;

    /**
     * Package-private, so only subclasses in this package can construct a manager.
     */
    BaseAdManager(Context context) {
        this.context = context;
    }

    /**
     * Called only through trackAndShowInterstitial, after the show has been recorded in
     * SettingManager.
     */
    abstract protected void showInterstitialAd(Activity activity);

    /**
     * Reports through the callback either a FeedUser built from the ad or a failure code. -1 means
     * the ad's id is already in the matched list; other codes come from the ad loader.
     */
    public void loadNativeAd(final NativeAddCallback callback) {
        AdLoader nativeAdLoader = new AdLoader.Builder(context, context.getString(R.string.kNativeAd))
                .forCustomTemplateAd(context.getString(R.string.kNativeAdTemplateId),
                        new NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener() {
                            @Override
                            public void onCustomTemplateAdLoaded(NativeCustomTemplateAd ad) {
                                // A null ad leads to no callback at all.
                                if (ad != null) {
                                    String nativeAdKey = ad.getText(NATIVE_AD_KEY_ID).toString();
                                    // An ad whose id is already in the saved matched list is
                                    // rejected with -1 instead of being offered again.
                                    if (SettingManager.getInstance().getAdsMatched().contains(nativeAdKey)) {
                                        callback.onNativeFailed(-1);
                                    } else {
                                        FeedUser fuNativeAdd = new FeedUser();
                                        fuNativeAdd.setIsAd(true);
                                        fuNativeAdd.setObjectId(nativeAdKey);
                                        fuNativeAdd.setBio(ad.getText(NATIVE_AD_KEY_BIO).toString());
                                        fuNativeAdd.setMessage(ad.getText(NATIVE_AD_KEY_MESSAGE).toString());
                                        fuNativeAdd.setDisplayName(ad.getText(NATIVE_AD_KEY_NAME).toString());
                                        fuNativeAdd.setCurrent_city(ad.getText(NATIVE_AD_KEY_LOCATION).toString());
                                        CharSequence profilePicUrl = ad.getText(NATIVE_AD_KEY_USER_PROFILE_PIC);
                                        if (TextUtils.isEmpty(profilePicUrl)) {
                                            profilePicUrl = ad.getText(NATIVE_AD_KEY_PROFILE_PIC);
                                        }
                                        // Falls back to an empty string when both picture assets
                                        // are missing.
                                        fuNativeAdd.setProfile_pic_url(profilePicUrl != null ? profilePicUrl.toString() : "");
                                        fuNativeAdd.setProf01(ad.getText(NATIVE_AD_KEY_PIC1).toString());
                                        fuNativeAdd.setProf02(ad.getText(NATIVE_AD_KEY_PIC2).toString());
                                        fuNativeAdd.setProf03(ad.getText(NATIVE_AD_KEY_PIC3).toString());
                                        fuNativeAdd.setProf04(ad.getText(NATIVE_AD_KEY_PIC4).toString());
                                        fuNativeAdd.setHowJew(ad.getText(NATIVE_AD_KEY_SUBTITLE).toString());
                                        // The impression is recorded when the ad becomes a feed
                                        // user, before the caller receives it, not when it is
                                        // drawn.
                                        ad.recordImpression();
                                        callback.onNativeAdLoaded(fuNativeAdd);
                                    }
                                }
                            }
                        }, new NativeCustomTemplateAd.OnCustomClickListener() {
                    @Override
                    public void onCustomClick(NativeCustomTemplateAd nativeCustomTemplateAd, String s) {

                    }
                }).withAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        // Load failures reach the caller with the loader's own error code.
                        callback.onNativeFailed(errorCode);
                    }
                }).build();
        // false means no test devices are added to this request.
        nativeAdLoader.loadAd(getPublisherRequest(false));
    }

    /**
     * Uses the ad rules from the given response, or from the saved response when none is passed.
     * At most one interstitial is triggered per call.
     */
    public void checkShowInterstitialAd(UpdateResponse updateResponse, Activity activity) {
        UpdateResponse saveUserUpdate = SettingManager.getInstance().getUpdateResponse();
        UpdateResponse.Ads adsRules;
        if (updateResponse != null) {
            adsRules = updateResponse.getAds();
        } else { // fall back to the saved update response
            adsRules = saveUserUpdate.getAds();
        }
        if (adsRules != null) {
            UpdateResponse.AdType interstitial = adsRules.getInterstitial();
            CurrentUser currentUser = SettingManager.getInstance().getCurrentUser();
            // Users with is_vip of 1 or more never get an interstitial.
            if (interstitial != null && interstitial.getShow_ads() && currentUser.getIs_vip() < 1) {
                boolean adShownOnOpens = false;
                Integer countOpens = interstitial.getParams().getCount_opens();
                // Example: with count_opens 3, the ad shows on opens 3, 6, 9 and so on. A value of
                // 0 or below turns this rule off.
                if (countOpens > 0 && SettingManager.getInstance().getAppCountOpens() % countOpens == 0) {
                    adShownOnOpens = true;
                    trackAndShowInterstitial(activity);
                }
                // The time rule is checked only when the open-count rule did not just show an ad.
                // An hour_interval of -1 turns it off.
                if (interstitial.getParams().getHour_interval() > -1 && !adShownOnOpens) {
                    long nowSeconds = new Date().getTime();
                    long lastSeconds = SettingManager.getInstance().getInterstitialLastShown();
                    // Hours are converted to milliseconds to match Date.getTime. Example:
                    // hour_interval 2 gives 7,200,000, so the ad shows only when more than that
                    // has passed since the last show.
                    int secondsInterval = interstitial.getParams().getHour_interval()*3600*1000;
                    // An hour_interval of 0 gives an interval of 0, which never triggers a show.
                    if (secondsInterval > 0 && nowSeconds - lastSeconds > secondsInterval) {
                        trackAndShowInterstitial(activity);
                    }
                }
            }
        }
    }

    /**
     * The show is recorded before display starts. AdManager loads asynchronously, so the record is
     * kept even if the ad then fails to load.
     */
    private void trackAndShowInterstitial(Activity activity) {
        SettingManager.getInstance().trackInterstitialAdShown();
        showInterstitialAd(activity);
    }

    /**
     * loadNativeAd calls exactly one of these methods per load, except when the ad arrives null.
     */
    public interface NativeAddCallback {
        void onNativeAdLoaded(FeedUser user);
        void onNativeFailed(int errorCode);
    }

    /**
     * Targets the request by the current user's gender, by an age parsed from their birthday, and
     * by a fixed app_name. isTestMode adds the test devices.
     */
    public PublisherAdRequest getPublisherRequest(boolean isTestMode) {
        CurrentUser user = SettingManager.getInstance().getCurrentUser();

        PublisherAdRequest.Builder builder;

        if (isTestMode) {
            builder = getPublisherRequestBuilder();
        } else {
            builder = new PublisherAdRequest.Builder();
        }

        return builder
                .addCustomTargeting("gender", user.getGender())
                .addCustomTargeting("age", String.valueOf(AppUtils.getInstance().parseAge(user.getBirthday())))
                .addCustomTargeting("app_name", "velrotor" + ("release".equals("debug") ? "_dev" : ""))
                .build();
    }

    /**
     * Starts a fresh builder with every entry of ADS_TEST_DEVICES registered.
     */
    private PublisherAdRequest.Builder getPublisherRequestBuilder() {
        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
        for (String testDevice : ADS_TEST_DEVICES) {
            builder.addTestDevice(testDevice);
        }
        return builder;
    }
}
