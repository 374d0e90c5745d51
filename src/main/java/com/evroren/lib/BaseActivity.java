/*
 * Gives every screen shared behaviour: a RoboSpice request manager started in onStart and asked to
 * stop in onStop, one static SlidingMenu shared across activities, a progress dialog guarded by an
 * isLoading flag, alert dialogs for errors and for missing network or location, and a logout
 * routine that clears social sessions and stored settings. The static menu is built by
 * slidingMenuSetup, resized after layout in onStart, and released in onDestroy only when the
 * activity being destroyed owns it. The loading methods work in pairs: a show method sets the flag
 * and keeps the dialog, and hideFullScreenLoading cancels it and clears both.
 */
package com.evroren.lib;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;

import br.com.dina.oauth.instagram.InstagramSession;

import com.evroren.lib.manager.PersistentData;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.net.core.NetworkUtils;
import com.evroren.lib.services.analitycs.AnalyticsTrackers;
import com.evroren.lib.services.pusher.PusherServices;
import com.evroren.lib.ui.buy.ProfileVip;
import com.evroren.lib.ui.login.IntroActivity;
import com.evroren.lib.ui.referral.ReferralScreen;
import com.evroren.lib.utils.AppUtils;
import com.facebook.accountkit.AccountKit;
import com.facebook.login.LoginManager;
import com.velrotor.ui.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.octo.android.robospice.Jackson2SpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.SpiceService;

import io.branch.referral.Branch;

import roboguice.util.temp.Ln;

/**
 * Base class of all app activities with common functionality.
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * A {@link SlidingMenu} that will be accessible from subclasses.
     */
    public static SlidingMenu menu;

    /**
     * The minimum of screen width and height
     */
    protected int displayMinSide;

    /**
     * Multiplier for the menu's measured width in onStart; at 1.0 the behind view gets the full
     * width, e.g. a 1080 px menu gives 1080 px.
     */
    private static final double DEFAULT_BEHIND_MENU_WIDTH_PERCENT = 1.0;

    /**
     * True while pDialog holds a dialog from either show method; it blocks a second dialog until
     * hideFullScreenLoading runs.
     */
    private boolean isLoading;

    private ProgressDialog pDialog;

    /**
     * Internal implementation of a custom Spice manager with overwritten thread count method.
     */
    public class CustomSpiceManager extends SpiceManager {

        /**
         * Create a new SpiceManager.
         *
         * @param clazz spice service class to bind to
         */
        CustomSpiceManager(Class<? extends SpiceService> clazz) {
            super(clazz);
            // Limits RoboSpice logging to errors; this is applied each time a manager is built.
            Ln.getConfig().setLoggingLevel(Log.ERROR);
        }

        @Override
        protected int getThreadCount() {
            // Asks the SpiceManager for ten request-processing threads.
            return 10;
        }
    }

    /**
     * Built lazily by getSpiceManager, so onStart and onStop always get the same instance.
     */
    private SpiceManager mSpiceManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cached so subclasses can size views from the shorter screen side.
        displayMinSide = AppUtils.getInstance().getDisplayMinSide(this);

        AnalyticsTrackers.getInstance().screen(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs each time the activity becomes visible and is paired with shouldStop in onStop.
        shouldStartSpiceManager();

        if (menu != null) {
            // Posted so it runs after layout, because getWidth returns 0 before the view is
            // measured.
            menu.post(new Runnable() {
                public void run() {
                    int width = (int) (menu.getWidth() * DEFAULT_BEHIND_MENU_WIDTH_PERCENT);
                    menu.setBehindWidth(width);
                    // Width times 0.0 is always 0, so this replaces the 140 threshold set in
                    // slidingMenuSetup.
                    menu.setTouchmodeMarginThreshold((int) (menu.getWidth() * 0.0));
                    menu.requestLayout();
                }
            });
        }
    }

    /**
     * Acts only for non-VIP users (is_vip below 1). The first call for a screen opens the VIP
     * screen. Later calls act when that screen's stored open count is a multiple of 5, switching
     * between the VIP and referral screens. The count is incremented after every non-VIP call,
     * whether or not a screen opened.
     */
    public void checkShowVipPopupOrReferral(final int screen) {
        if (SettingManager.getInstance().getCurrentUser().getIs_vip() < 1) {
            if (!SettingManager.getInstance().getShownFirstTimeVipPopup(screen)) {
                startActivity(ProfileVip.getIntent(this,0));
                SettingManager.getInstance().setShowFirstTimeVipPopup(screen);

            } else if (SettingManager.getInstance().getScreenOpensForVip(screen) % 5 == 0) {
                // A false flag opens VIP and sets the flag to true, so the next multiple of 5
                // opens the referral screen and sets it back.
                if (!PersistentData.isTimeForReferralDialog()) {
                    startActivity(ProfileVip.getIntent(this,0));
                    PersistentData.setTimeForReferralDialog(true);
                } else {
                    ReferralScreen.openScreen(this);
                    PersistentData.setTimeForReferralDialog(false);
                }
            }
            SettingManager.getInstance().incrementScreenOpensForVipAndReferral(screen);
        }
    }

    /**
     * Does nothing if the manager is already started; if start throws IllegalStateException, the
     * manager stays unstarted and the next onStart tries again.
     */
    public void shouldStartSpiceManager() {
        /* Start Spice manager */
        if (!getSpiceManager().isStarted()) {
            try {
                getSpiceManager().start(this);
            } catch (IllegalStateException e) {
                // graceful fail
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        /* Stop Spice manager */
        if (getSpiceManager().isStarted()) {
            // Stops only a running manager, mirroring the isStarted check in
            // shouldStartSpiceManager.
            getSpiceManager().shouldStop();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the shared menu if it belongs to this activity, so the activity is not retained.
        if (menu != null && menu.getContext() == this) menu = null;
        super.onDestroy();
    }

    /**
     * Get an instance of the spice manager.
     *
     * @return {@link SpiceManager} for this activity
     */
    public SpiceManager getSpiceManager() {
        // One manager per activity instance, bound to Jackson2SpringAndroidSpiceService.
        if (mSpiceManager == null) mSpiceManager = new CustomSpiceManager(
                Jackson2SpringAndroidSpiceService.class);

        return mSpiceManager;
    }

    /**
     * Checks internet connection. If there is no connection '{@link #handleNoNetwork(boolean)}'
     * method will be called.
     *
     * @param finishOnClose if true - activity will be finished if 'No Network' dialog is
     *                      displayed.
     * @return true if it's online. False otherwise
     */
    public boolean hasInternetConnection(boolean finishOnClose) {
        boolean toReturn = NetworkUtils.isOnline(this);

        // handleNoNetwork may still show nothing if this activity is not in the foreground, but
        // false is returned either way.
        if (!toReturn) handleNoNetwork(finishOnClose);

        return toReturn;
    }

    /**
     * Get {@link SlidingMenu} object for current activity.
     *
     * @return A SlidingMenu object.
     */
    public SlidingMenu getMenu() {
        // Returns the shared static menu, which is null if none was set up or if onDestroy
        // released it, and may belong to another activity.
        return menu;
    }

    /**
     * Sets-up sliding menu with necessary properties.
     */
    protected void slidingMenuSetup() {
        // Replaces the shared reference, so later getMenu calls from any activity see this one.
        menu = new SlidingMenu(this);

        menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
        menu.setTouchModeBehind(SlidingMenu.TOUCHMODE_MARGIN);
        menu.setFocusableInTouchMode(true);

        // Increase touch area
        menu.setTouchmodeMarginThreshold(140);

        menu.setSlidingEnabled(true);
        menu.setBehindScrollScale(0.9f);
        menu.setFadeDegree(0.4f);

        // LEFT_RIGHT turns on both the primary and the secondary menu, which expandLeftMenu and
        // expandRightMenu open.
        menu.setMode(SlidingMenu.LEFT_RIGHT);
        menu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
    }

    /**
     * The View parameter lets this be bound as an XML onClick handler; nothing happens when no
     * menu exists.
     */
    public void expandLeftMenu(View v) {
        if (menu != null) {
            menu.showMenu(true);
        }
    }

    public void expandRightMenu(View v) {
        // Opens the secondary menu only if it is not already showing.
        if (menu != null && !menu.isSecondaryMenuShowing()) {
            menu.showSecondaryMenu(true);
        }
    }

    protected boolean isLoading() {
        return isLoading;
    }

    /**
     * Not cancelable and uses the custom style; a null text sets no message.
     */
    public void showFullScreenLoading(String text) {

        if (!isLoading()) {
            isLoading = true;
            pDialog = new ProgressDialog(this, R.style.CustomProgressDialoggStyle);
            pDialog.setCancelable(false);
            pDialog.setIndeterminate(true);

            if (text != null) pDialog.setMessage(text);

            // While finishing, the dialog is built but not shown, yet isLoading stays true until
            // hideFullScreenLoading.
            if (!isFinishing()) {
                pDialog.show();
                pDialog.setContentView(R.layout.dialog_simple_layout);
            }
        }
    }

    /**
     * Unlike showFullScreenLoading, it uses the default style, can be cancelled, and takes no
     * text.
     */
    public void showSimpleScreenLoading() {
        if (!isLoading) {
            isLoading = true;
            pDialog = new ProgressDialog(this);
            pDialog.setCancelable(true);
            pDialog.setIndeterminate(true);

            if (!isFinishing()) {
                pDialog.show();
                pDialog.setContentView(R.layout.dialog_simple_layout);
            }
        }
    }

    /**
     * Closes whichever loading dialog is active; does nothing when none is.
     */
    public void hideFullScreenLoading() {
        if (isLoading()) {
            isLoading = false;
            pDialog.cancel();
            pDialog = null;
        }
    }

    protected void handleNoNetwork(final boolean finishOnClose) {
        // Returns without a dialog unless this activity class is in the foreground.
        if (!AppUtils.getInstance().isActivityInForeground(getApplicationContext(), getClass()))
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.no_internet_connection))
                .setMessage(getString(R.string.check_network_connection))
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (finishOnClose) finish();
                    }
                }).setCancelable(false).show();
    }

    /**
     * Same foreground check as handleNoNetwork, but pressing OK always finishes the activity, and
     * the dialog stays cancelable.
     */
    protected void handleNoLocationPermission() {
        if (!AppUtils.getInstance().isActivityInForeground(getApplicationContext(), getClass())) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.gps_not_granted_title))
                .setMessage(getString(R.string.gps_not_granted))
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).show();
    }

    /**
     * Synchronized on the activity. It clears the social logins first, then the push connection,
     * stored data, settings and the Branch session. The -1 settings are written after
     * clearPreferences so the clear does not wipe them.
     */
    public synchronized void logout(boolean openWelcomeActivity) {

        // log out from social providers
        LoginManager.getInstance().logOut();
        AccountKit.logOut();
        new InstagramSession(this).resetAccessToken();

        PusherServices.getInstance().disconnectPusher();
        PersistentData.getInstance().logout();
        PersistentData.getInstance().setIsLocationRefreshed(false);
        SettingManager.getInstance().clearPreferences();
        SettingManager.getInstance().setCurrentFeedUsersType(-1);
        SettingManager.getInstance().setSelectNavItemPos(-1);
        Branch.getInstance(getApplicationContext()).logout();

        if (openWelcomeActivity) {
            Intent toStart = new Intent(this, IntroActivity.class);
            // If IntroActivity is already in the task, the activities above it are removed.
            toStart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(toStart);
            overridePendingTransition(R.anim.activity_scale_and_slide_enter,
                    R.anim.activity_scale_and_slide_exit);
            finish();
        }
    }

    public void error(String err, DialogInterface.OnClickListener listener) {
        // Hides any loading dialog first so it cannot cover the error.
        hideFullScreenLoading();

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.error));
        alert.setPositiveButton(getString(R.string.OK), listener);

        // A null or empty message falls back to the LoginError string.
        if (err != null && !err.equals("")) {
            alert.setMessage(err);
        } else {
            alert.setMessage(getString(R.string.LoginError));
        }

        AlertDialog alertDialog = alert.create();
        alertDialog.setCanceledOnTouchOutside(false);
        // The dialog can only be closed with OK, so the listener always runs.
        alertDialog.setCancelable(false);
        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    protected void error(String err) {
        error(err, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * This will open dialog with 'error' message and after clicking at button OK user will be
     * logged out.
     *
     * @param err error message to display in dialog.
     */
    public void errorAndLogout(String err) {
        error(err, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // logout(false) opens no intro screen and leaves this activity open.
                logout(false);
            }
        });
    }

    /**
     * Reset media player. Stops and resets for future use.
     */
    protected void resetMediaPlayer() {
        MediaPlayer mediaPlayer = PersistentData.getInstance().getMediaPlayer();
        try {
            // stop can throw IllegalStateException in some player states; reset still runs and
            // returns the player to its idle state.
            mediaPlayer.stop();
        } catch (IllegalStateException e) {
            // there is a possibility this exception will fire depending on when we call it
        }
        mediaPlayer.reset();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // No enter animation; the closing screen slides to the right.
        overridePendingTransition(0, R.anim.activity_slide_right);
    }
}
