/*
 * Application class that starts Crashlytics through Fabric, Facebook app events, PESDK, utility
 * libraries and a Pusher connection, and keeps the application context in a static field for other
 * classes. It registers AppCurrentActivityStatus both as lifecycle callback and as foreground
 * listener, so each return to the foreground runs three update methods against the current
 * activity. Each method skips some activity types, needs a BaseActivity and sends RoboSpice
 * requests through that activity's SpiceManager: incognito and VIP checks, and a
 * VelrotorRequestUpdate whose reply may be stored in SettingManager and may lead to an
 * interstitial ad. Pusher is disconnected in onTerminate.
 */
package com.velrotor.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.blankj.utilcode.util.Utils;
import com.crashlytics.android.Crashlytics;
import com.evroren.lib.ActivityWithoutAds;
import com.evroren.lib.BaseActivity;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.manager.ad.AdManager;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.model.user.UpdateResponse;
import com.evroren.lib.net.CheckIncognitoRequest;
import com.evroren.lib.net.CheckVipRequest;
import com.evroren.lib.net.IncognitoRequestListener;
import com.evroren.lib.net.VelrotorRequestUpdate;
import com.evroren.lib.net.VipCheckRequestListener;
import com.evroren.lib.services.pusher.PusherServices;
import com.evroren.lib.ui.buy.ProfileVip;
import com.evroren.lib.ui.fragments.SwipeFragmentProper;
import com.evroren.lib.ui.login.IntroActivity;
import com.evroren.lib.ui.login.steps.LoginStepsActv;
import com.evroren.lib.ui.referral.ReferralScreen;
import com.evroren.lib.ui.swipe.AdSwipeLimitActv;
import com.evroren.lib.utils.AppUtils;
import com.evroren.lib.utils.status.AppCurrentActivityStatus;
import com.evroren.lib.utils.status.IAppForegroundStatus;
import com.facebook.appevents.AppEventsLogger;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import io.fabric.sdk.android.Fabric;

import ly.img.android.PESDK;

/**
 * The lint warning about a static Context field is silenced; the stored value is the application
 * context, which lives as long as the process.
 */
@SuppressLint("StaticFieldLeak")
public class VelrotorApplication extends Application implements IAppForegroundStatus {

    /**
     * Null until onCreate runs, so readers such as AppConfig.getMainDirectory must run after it.
     */
    private static Context generalContext;


    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the library inits below, so anything they trigger can already read
        // getGeneralContext.
        generalContext = getApplicationContext();
        Fabric.with(this, new Crashlytics());

        AppUtils.getInstance().initApp(this);
        AppEventsLogger.activateApp(this);

        PESDK.init(this);

        // From here on, lifecycle events keep the activity that getActivity returns up to date.
        registerAppActivity();

        Utils.init(this);
        PusherServices.getInstance().connectPusher();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs in attachBaseContext, before onCreate, so classes in secondary dex
        // files can load before other code needs them.
        MultiDex.install(this);
    }


    /**
     * For a BaseActivity with an access token, counts one open and sends a VelrotorRequestUpdate.
     * If the reply or the failure arrives while the app is still in the foreground, AdManager
     * decides on an interstitial; on failure it gets null in place of a response.
     */
    private void updateAdd() {

        /** These activities do not show an ad on check:
         * 1- SplashScreen
         * 2- IntroActivity
         * 3- LoginStepsActv
         * 4- ProfileVip
         * 5- ReferralScreen
         * 6- ActivityWithoutAds
         */
        if ((getActivity() instanceof SplashScreen)
                || (getActivity() instanceof IntroActivity)
                || (getActivity() instanceof LoginStepsActv)
                || (getActivity() instanceof ProfileVip) || (getActivity() instanceof ReferralScreen)
                || (getActivity() instanceof ActivityWithoutAds))
            return;

        // With a null or empty token, nothing is counted or requested.
        String acessToken = SettingManager.getInstance().getAccesToken();
        if ((getActivity() instanceof BaseActivity) && !TextUtils.isEmpty(acessToken)) {

            // Increment open count on every updateAdd call
            SettingManager.getInstance().incrementCountOpen();

            BaseActivity baseActivity = (BaseActivity) getActivity();
            baseActivity.shouldStartSpiceManager();
            SpiceManager spiceManager = baseActivity.getSpiceManager();
            spiceManager.execute(new VelrotorRequestUpdate(getActivity()), new RequestListener<UpdateResponse>() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    // getActivity is read again when the callback runs, so the ad goes to whatever
                    // activity is current then, not always the one that sent the request.
                    if (com.blankj.utilcode.util.AppUtils.isAppForeground()) {
                        AdManager.getInstance().checkShowInterstitialAd(null, getActivity());
                    }
                }

                @Override
                public void onRequestSuccess(UpdateResponse updateResponse) {
                    if (com.blankj.utilcode.util.AppUtils.isAppForeground()) {
                        AdManager.getInstance().checkShowInterstitialAd(updateResponse, getActivity());
                        // The response is stored only while in the foreground, after the ad check
                        // has seen it.
                        SettingManager.getInstance().setUpdateResponse(updateResponse);
                    }
                }
            });

        }
    }

    /**
     * Sends the incognito and VIP checks, each with a listener bound to the activity. Both are
     * sent only when the SpiceManager exists and is started, the activity reports a connection and
     * an access token is present. Unlike updateAdd, this does not skip ProfileVip or
     * ReferralScreen but does skip AdSwipeLimitActv.
     */
    private void updateFeatures() {
        if (getActivity() instanceof SplashScreen
                || getActivity() instanceof IntroActivity
                || getActivity() instanceof LoginStepsActv
                || getActivity() instanceof ActivityWithoutAds
                || (getActivity() instanceof AdSwipeLimitActv))
            return;

        if (getActivity() instanceof BaseActivity) {

            BaseActivity baseActivity = (BaseActivity) getActivity();
            baseActivity.shouldStartSpiceManager();

            SpiceManager spiceManager = baseActivity.getSpiceManager();
            if (spiceManager != null && spiceManager.isStarted()) {
                if (baseActivity.hasInternetConnection(true)) {
                    if (!TextUtils.isEmpty(SettingManager.getInstance().getAccesToken())) {
                        spiceManager.execute(new CheckIncognitoRequest(baseActivity), new IncognitoRequestListener(baseActivity));
                        spiceManager.execute(new CheckVipRequest(baseActivity), new VipCheckRequestListener(baseActivity));
                    }
                }
            }
        }
    }

    /**
     * Refreshes the stored UpdateResponse for a known user whose getIs_vip is not 1, and only
     * while SwipeFragmentProper.isVisible is set. Failures are ignored and leave the earlier
     * response in SettingManager. Unlike updateAdd, success stores the reply with no foreground
     * check.
     */
    private void updateSwipeLimit(){

        CurrentUser currentUser = SettingManager.getInstance().getCurrentUser();

        // A null current user also skips the refresh.
        if ((getActivity() instanceof BaseActivity) && currentUser != null && currentUser.getIs_vip() != 1) {

            if (SwipeFragmentProper.isVisible) {


                BaseActivity baseActivity = (BaseActivity) getActivity();
                baseActivity.shouldStartSpiceManager();

                SpiceManager spiceManager = baseActivity.getSpiceManager();
                if (spiceManager != null && spiceManager.isStarted()) {
                    if (baseActivity.hasInternetConnection(true)) {
                        spiceManager.execute(new VelrotorRequestUpdate(getActivity()), new RequestListener<UpdateResponse>() {
                            @Override
                            public void onRequestFailure(SpiceException spiceException) {

                            }

                            @Override
                            public void onRequestSuccess(UpdateResponse updateResponse) {

                                SettingManager.getInstance().setUpdateResponse(updateResponse);
                            }
                        });
                    }
                }

            }

        }
    }

    private void registerAppActivity() {
        registerActivityLifecycleCallbacks(AppCurrentActivityStatus.getInstance());
        // The same tracker that records the current activity calls onForeground and onBackground
        // on this class.
        AppCurrentActivityStatus.getInstance().onForegroundListener(this);
    }

    /**
     * Static, so callbacks and other classes read the activity that is current at call time.
     */
    public static Activity getActivity() {
        return AppCurrentActivityStatus.getInstance().getCurrentActivity();
    }

    public static Context getGeneralContext() {
        return generalContext;
    }

    /**
     * Order matters. With the swipe fragment visible, both updateSwipeLimit and updateAdd send
     * VelrotorRequestUpdate, and whichever reply arrives last sets the stored UpdateResponse.
     */
    @Override
    public void onForeground() {
        updateFeatures();
        updateSwipeLimit();
        updateAdd();
    }

    @Override
    public void onBackground() {

    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Closes the connection opened in onCreate.
        PusherServices.getInstance().disconnectPusher();
    }
}
