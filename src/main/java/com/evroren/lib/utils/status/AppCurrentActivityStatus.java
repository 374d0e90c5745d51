package com.evroren.lib.utils.status;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.blankj.utilcode.util.LogUtils;
import com.evroren.lib.BaseActivity;

import java.lang.ref.WeakReference;

/**
 * This utility class can help you to check app current status in real time.
 * You only need to create a single instance for it in Application.
 * Then you can get current activity or check app is in foreground anywhere.
 */
public class AppCurrentActivityStatus implements Application.ActivityLifecycleCallbacks {

    /**
     * Weak so a finished activity can still be collected; get() may then return null.
     */
    private WeakReference<Activity> activities;
    private Handler handler;
    private Runnable runnable;
    private boolean wasInBackground = false;
    private IAppForegroundStatus iAppForegroundStatus;

    // -------------- Static field and method --------------

    private static class Loader{
        /**
         * Holder class: the instance is built on the first getInstance call, and class
         * initialisation makes that thread-safe.
         */
        static volatile AppCurrentActivityStatus INSTANCE = new AppCurrentActivityStatus();
    }

    /**
     * Current instance of the obj creates the first time with this method,
     * after this always gives you only the first created obj
     *
     * @return AppInstance
     */
    public static AppCurrentActivityStatus getInstance(){
        return Loader.INSTANCE;
    }

    // -------------- Constructors --------------

    private AppCurrentActivityStatus() {
        // The Handler binds to the calling thread's Looper, so the first getInstance call must be
        // on a Looper thread, normally the main one.
        handler = new Handler();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // If the current activity is the type of BaseActivity will be storing the weak reference.
        if (activity instanceof BaseActivity) {
            activities = new WeakReference<Activity>(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // If the current activity is the type of BaseActivity will be storing the weak reference.
        if (activity instanceof BaseActivity) {
            activities = new WeakReference<Activity>(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity instanceof BaseActivity) {
            activities = new WeakReference<Activity>(activity);
        }
        getCurrentStatus(true);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // As with resume, every paused activity counts, whether it is a BaseActivity or not.
        getCurrentStatus(false);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Can leave blank.
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // Can leave blank.
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Can leave blank.
    }

    /**
     * Example: pause at 0 ms, resume at 120 ms; the pause runnable is removed and only the
     * foreground check runs, at 420 ms.
     */
    private void getCurrentStatus(boolean resumed) {
        if (runnable != null){
            handler.removeCallbacks(runnable);
        }

        handler.postDelayed(getRunnable(resumed),300);
    }

    /**
     * The status is judged after 300 milliseconds; a newer status call replaces the
     * pending one, so a pause followed quickly by a resume is not seen as background.
     */
    private Runnable getRunnable(final boolean resumed) {
        return runnable = new Runnable(){
            public void run(){
                if (resumed) {
                    LogUtils.i("App is in foreground.");
                    // onForeground fires only after a background was reported, so the first resume
                    // after launch does not call it.
                    if (iAppForegroundStatus != null && wasInBackground){
                        iAppForegroundStatus.onForeground();
                    }
                    wasInBackground = false;
                } else {
                    LogUtils.i("App is in background.");
                    // onBackground fires on every settled pause, even if background was already
                    // reported.
                    if (iAppForegroundStatus != null) {
                        iAppForegroundStatus.onBackground();
                    }
                    wasInBackground = true;
                }
            }
        };
    }

    /**
     * Returns the last BaseActivity that was created, started or resumed,
     * or null if there is none.
     */
    public Activity getCurrentActivity(){
        if (activities != null){
            return activities.get();
        } else {
            return null;
        }
    }

    /**
     * Returns the Class of the last BaseActivity that was created, started or resumed,
     * or null if there is none.
     */
    public Class getCurrentActivityClass(){
        if (activities != null){
            Activity activity = activities.get();
            return activity != null ? activity.getClass() : null;
        } else {
            return null;
        }
    }

    /**
     * Set a foreground listener.
     *
     * @param iAppForegroundStatus The listener.
     */
    public void onForegroundListener(IAppForegroundStatus iAppForegroundStatus){
        // Only one listener is kept; a new one replaces the old, and null stops callbacks.
        this.iAppForegroundStatus = iAppForegroundStatus;
    }
}
