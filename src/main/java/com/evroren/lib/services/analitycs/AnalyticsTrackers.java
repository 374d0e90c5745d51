/*
 * Sends app analytics to Google Analytics, Firebase Analytics and Facebook app events through one
 * lazily created singleton. The constructor builds a GA tracker with the production or development
 * key, chosen by the build flag. gaEvent sends a hit to GA when that tracker is ready, then always
 * forwards the same pair to event, which logs to Firebase and Facebook. The screen overloads
 * report an activity or fragment by its class name. Each send catches and logs its own exceptions
 * instead of throwing them to callers.
 */
package com.evroren.lib.services.analitycs;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.evroren.lib.utils.Log;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.velrotor.ui.BuildConfig;
import com.velrotor.ui.VelrotorApplication;
import com.velrotor.ui.R;

public final class AnalyticsTrackers {
    /**
     * Category strings, passed as the first argument to gaEvent or event.
     */
    public static final String GA_CATEGORY_USER = "user";
    public static final String GA_CATEGORY_MENU = "menu";
    public static final String GA_CATEGORY_SHARE = "share";
    public static final String GA_CATEGORY_CHAT = "chat";

    /**
     * Action strings. gaEvent uses each one as both GA action and label, and event sends it as the
     * Firebase item name.
     */
    public static final String GA_ACTION_TAP_MENU = "menu tap";
    public static final String GA_ACTION_OPEN_SHARE_USER = "open_share_user";



    public static final String GA_ACTION_SHARE_PROFILE_ON = "user turned on share profile";
    public static final String GA_ACTION_SHARE_PROFILE_OFF = "user turned off share profile";

    public static final String GA_ACTION_SEARCH_SONG = "search song";
    public static final String GA_ACTION_SEARCH_PLACE = "search place";
    public static final String GA_ACTION_SEARCH_GIF = "search giphy";
    public static final String GA_ACTION_SEND_GIF = "sends a giphy";
    public static final String GA_ACTION_SEND_VIDEO = "sends a video";
    public static final String GA_ACTION_TAP_VIDEO = "taps send a video";
    public static final String GA_ACTION_TAP_DATE = "taps send a date";
    public static final String GA_ACTION_SEND_DATE = "sends a date";
    public static final String GA_ACTION_PLAY_SONG = "plays a song";
    public static final String GA_ACTION_TAP_VOICE_NOTE = "taps send a voice note";
    public static final String GA_ACTION_SEND_VOICE_NOTE = "sends a voice note";
    public static final String GA_ACTION_TAP_SONG = "taps send a song";
    public static final String GA_ACTION_SEND_SONG = "sends a song";
    public static final String GA_ACTION_TAP_IMAGE = "taps send a photo";
    public static final String GA_ACTION_SEND_IMAGE = "sends an image";



    /**
     * Shared instance created on the first getInstance call. getInstance is synchronized, so two
     * concurrent first calls cannot build two instances.
     */
    private static AnalyticsTrackers current = null;

    /**
     * Stays null if the constructor failed; gaEvent checks it before sending.
     */
    private Tracker gaTracker;

    public static synchronized AnalyticsTrackers getInstance() {
        if (current == null) {
            current = new AnalyticsTrackers();
        }
        return current;
    }

    /**
     * Any exception here, such as from the context or resource lookup, is only logged and leaves
     * gaTracker null. GA hits are then skipped while Firebase and Facebook logging still run.
     */
    private AnalyticsTrackers() {
        try {
            String gaToken;
            if (BuildConfig.PRODUCTION)
                gaToken = VelrotorApplication.getGeneralContext().getString(R.string.ga_key_production);
            else
                gaToken = VelrotorApplication.getGeneralContext().getString(R.string.ga_key_development);

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(VelrotorApplication.getGeneralContext());
            this.gaTracker = analytics.newTracker(gaToken);
            // Advertising ID collection is turned on for every hit sent through this tracker.
            this.gaTracker.enableAdvertisingIdCollection(true);
        } catch (Exception ex) {
            Log.e(ex.getMessage());
        }
    }

    public void gaEvent(String category, String action) {
        // If the tracker is missing or not yet initialized, the GA send is skipped and only the
        // Firebase and Facebook path runs.
        if (this.gaTracker != null && this.gaTracker.isInitialized()) {
            try {
                // The same string goes into action and label. For example, gaEvent("chat", "sends
                // a video") sends action and label "sends a video" under category "chat".
                this.gaTracker.send(new HitBuilders.EventBuilder().setCategory(category).setLabel(action).setAction(action).build());

            } catch (Exception ex) {
                Log.e(ex.getMessage());
            }
        }

        // This sits outside the GA check, so Firebase and Facebook still get the event when GA is
        // unavailable or its send failed.
        event(category, action);
    }

    public void screen(Activity activity) {
        // A null activity is ignored without logging anything.
        if (activity == null) return;

        try {
            // asegurarse de mandar siempre un nombre
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Screen");
            // Uses the fully qualified class name, so renaming or moving the class changes the
            // reported screen name.
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, activity.getClass().getName());
            FirebaseAnalytics.getInstance(VelrotorApplication.getGeneralContext()).logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
            // Both services get the same bundle: Firebase as a VIEW_ITEM event, Facebook as an
            // event named "Screen".
            AppEventsLogger.newLogger(VelrotorApplication.getGeneralContext()).logEvent("Screen", bundle);
        } catch (Exception ex) {
            Log.e(ex.getMessage());
        }
    }

    /**
     * Fragment counterpart of the activity overload; it sends identical bundle contents keyed by
     * the fragment's class name.
     */
    public void screen(Fragment fragment) {
        if (fragment == null) return;

        try {
            // asegurarse de mandar siempre un nombre
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, "Screen");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, fragment.getClass().getName());
            FirebaseAnalytics.getInstance(VelrotorApplication.getGeneralContext()).logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
            AppEventsLogger.newLogger(VelrotorApplication.getGeneralContext()).logEvent("Screen", bundle);
        } catch (Exception ex) {
            Log.e(ex.getMessage());
        }
    }

    /**
     * Logs to Firebase as VIEW_ITEM with the category and action in the bundle, and to Facebook
     * with the category itself as the event name. For example, event("share", "open_share_user")
     * logs a Facebook event named "share".
     */
    public void event(String category, String action) {
        try {
            // asegurarse de mandar siempre un nombre
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, action);
            // The Firebase and Facebook loggers are fetched again on every call rather than
            // cached.
            FirebaseAnalytics.getInstance(VelrotorApplication.getGeneralContext()).logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
            AppEventsLogger.newLogger(VelrotorApplication.getGeneralContext()).logEvent(category, bundle);
        } catch (Exception ex) {
            Log.e(ex.getMessage());
        }

    }

}
