/*
 * Splash screen that gates app startup through a chain of asynchronous callbacks. Once the splash
 * image has loaded, it checks connectivity and fine location permission. It then refreshes the
 * logged-in user from the server, checks for an app update, and finally opens the main or intro
 * screen after a one-second delay. Control passes from the Glide listener to addCheckPermission or
 * onRequestPermissionsResult, then to updateUserInfo, GetUserInfoListener, checkForUpdate,
 * UpdateListener and updateSwitchType. That last step ends either in startApp or in an update
 * dialog. The handler and runnable are shared so onDestroy can cancel a launch that has not run
 * yet.
 */
package com.evroren.lib.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.evroren.lib.BaseActivity;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.CurrentUserResponse;
import com.evroren.lib.model.user.UpdateResponse;
import com.evroren.lib.net.GetUserInfoRequest;
import com.evroren.lib.net.VelrotorRequestUpdate;
import com.evroren.lib.net.core.CatchAuthErrorRequest;
import com.evroren.lib.ui.login.IntroActivity;
import com.evroren.lib.utils.AppUtils;
import com.evroren.lib.utils.image.AppLoadImage;
import com.velrotor.ui.R;
import com.octo.android.robospice.persistence.exception.SpiceException;

public class BaseSplashActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Delay in milliseconds, passed to postDelayed, between deciding to launch and actually
     * opening the next screen.
     */
    private static final int START_TIME = 1000;

    /**
     * Request code that onRequestPermissionsResult matches to recognise the location permission
     * answer.
     */
    private final int REQUEST_LOCATION_PERMISSION = 1;

    /**
     * Kept as fields so onDestroy can remove the pending launch posted by startApp.
     */
    private Handler handler;
    private Runnable runnable;

    private ImageView splash;
    /**
     * One listener instance is created in initItems and reused for every update check.
     */
    private UpdateListener updateListener;

    // #############################################################################################
    // EVENTS METHODS
    // #############################################################################################

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Must run before addBgImage and any startApp call, because those use the splash view and
        // the handler created here.
        initItems();
        addBgImage();

        AppUtils.getInstance().printKeyHash(this);
    }

    // #############################################################################################
    // LOCAL ACTIONS METHODS
    // #############################################################################################

    protected void initItems() {
        // Subclasses overriding this must still create all three objects, since addBgImage,
        // checkForUpdate and startApp rely on them.
        splash = (ImageView) findViewById(R.id.splash_imageview);
        updateListener = new UpdateListener();
        handler = new Handler();
    }

    // #############################################################################################

    @SuppressLint("ResourceType") private void addBgImage() {
        //load splash
        AppLoadImage.getInstance().loadImage(R.raw.splash, splash, new RequestListener() {
            // With no splash image the startup chain never begins, so the activity simply closes;
            // returning false leaves Glide's default failure handling in place.
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                // is better to finish the activity
                finish();
                return false;
            }

            // The whole startup chain starts only here, so the splash is already visible while
            // permission and server requests run.
            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                // check for internet connection
                if (hasInternetConnection(true)) {
                    // check for permission
                    boolean isPermission = addCheckPermission();
                    // When permission is missing the chain pauses; it resumes from
                    // onRequestPermissionsResult once the user answers.
                    if (isPermission) {
                        // contact the server
                        updateUserInfo();
                    }
                }
                return false;
            }
        });
    }

    // #############################################################################################

    private boolean addCheckPermission() {
        // Single-entry array; index 0 is the only permission checked and requested.
        final String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};

        if (ActivityCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
            // True when the user has denied before without blocking further prompts, so an
            // explanation dialog is shown before asking again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);

                // The message resource takes the app name as its format argument.
                alertBuilder.setMessage(String.format(getString(R.string.gps_ask_permission), getString(R.string.app_name)));
                alertBuilder.setTitle(R.string.gps_not_granted_title);
                alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The system prompt appears only after the user taps OK on the
                        // explanation.
                        ActivityCompat.requestPermissions(BaseSplashActivity.this,
                                permissions, REQUEST_LOCATION_PERMISSION);
                    }
                });
                alertBuilder.show();
            } else {
                ActivityCompat.requestPermissions(this, permissions, REQUEST_LOCATION_PERMISSION);
            }

            // False tells the caller not to continue, because the result arrives later through the
            // permission callback.
            return false;
        }

        return true;
    }

    // #############################################################################################

    private boolean isUserLogged() {
        // Both a stored access token and a cached current user are required to count as logged in.
        return (SettingManager.getInstance().getAccesToken() != null && SettingManager.getInstance().getCurrentUser() != null);
    }

    // #############################################################################################
    // SERVER REQUEST
    // #############################################################################################

    protected void updateUserInfo() {
        // Logged-out users go straight to startApp, so they never reach the update check.
        if (isUserLogged()) {
            getSpiceManager().execute(new GetUserInfoRequest(this),
                    new GetUserInfoListener());
        } else {
            startApp();
        }
    }

    // #############################################################################################

    public class GetUserInfoListener implements com.octo.android.robospice.request.listener.RequestListener<CurrentUserResponse> {

        @Override
        public void onRequestSuccess(CurrentUserResponse result) {
            // Callbacks can arrive after the activity has begun finishing; skipping them avoids
            // posting a second launch or opening a dialog on a closing screen.
            if (!isFinishing()) {
                // On success the fresh payload replaces the cached user before the update check;
                // any other status still launches the app with the existing cached user.
                if (result != null && result.getStatus().equals("ok")) {
                    SettingManager.getInstance().setCurrentUser(result.getPayload());
                    checkForUpdate();
                } else {
                    startApp();
                }
            }
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // A refused token is signed out by the request's dialog, which opens the welcome screen.
            if (!isFinishing() && !CatchAuthErrorRequest.isRefusedToken(spiceException.getCause())) {
                startApp();
            }
        }
    }

    // #############################################################################################

    private void startApp() {
        // Each call replaces the runnable field, so onDestroy can only remove the most recently
        // posted launch.
        runnable = new Runnable() {
            @Override
            public void run() {

                // Login state is checked again when the runnable fires, one second after posting,
                // rather than when it was posted.
                if (isUserLogged()) {
                    Intent intent = new Intent(BaseSplashActivity.this, MainVelroTorActivity.class);
                    startActivity(intent);
                    overridePendingTransition(0,R.anim.activity_slide_down);
                } else {
                    Intent intent = new Intent(BaseSplashActivity.this, IntroActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_scale_and_slide_enter, R.anim.activity_scale_and_slide_exit);
                }

                // Finishing removes the splash from the back stack, so Back from the next screen
                // does not return here.
                finish();
            }
        };
        handler.postDelayed(runnable, START_TIME);
    }

    private void checkForUpdate() {
        // With no connection no request is made, and nothing on this path calls startApp.
        if (hasInternetConnection(true)) {
            getSpiceManager().execute(new VelrotorRequestUpdate(this), updateListener);
        }
    }

    // #############################################################################################
    // UPDATE INFO MANAGER
    // #############################################################################################

    public class UpdateListener implements com.octo.android.robospice.request.listener.RequestListener<UpdateResponse> {

        @Override
        public void onRequestSuccess(UpdateResponse updateInfo) {
            if (!isFinishing()) {
                // A response with status ok is stored in SettingManager before being compared; any
                // other status launches normally.
                if (updateInfo != null && updateInfo.getStatus().equals("ok")) {
                    SettingManager.getInstance().setUpdateResponse(updateInfo);
                    updateSwitchType(updateInfo.getLastVersion(), updateInfo.getUpdateType());
                } else {
                    startApp();
                }
            }
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // A failed update check does not block startup.
            if (!isFinishing()) {
                startApp();
            }
        }
    }

    private void updateSwitchType(String lastVersion, String updateType) {
        long lastVersionCodeNum = AppUtils.getInstance().getAppVersionCode(lastVersion);
        // The installed version name is converted the same way; a server version whose code is
        // equal or lower skips all prompts.
        long currentVersionCodeNum;
        try {
            currentVersionCodeNum = AppUtils.getInstance().getAppVersionCode(
                    getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package info cannot be read, the installed code is treated as equal
            // to the server's, which leads straight to startApp.
            currentVersionCodeNum = lastVersionCodeNum;
        }

        // If the installed code is, say, 5 and the server code is 6, the update type decides what
        // happens next; if both are 6, the app launches normally.
        if (currentVersionCodeNum >= lastVersionCodeNum) {
            startApp();
        } else {
            // The match ignores case, so "HARD" also forces the update; a null or unknown type
            // falls through to a normal launch.
            if ("hard".equalsIgnoreCase(updateType)) {
                forceForUpdate();
            } else if ("soft".equalsIgnoreCase(updateType)) {
                askForUpdate();
            } else {
                startApp();
            }
        }
    }

    // #############################################################################################

    private void forceForUpdate() {
        // The only button opens the store, so this dialog never lets startup continue.
        AlertDialog.Builder popDialog = new AlertDialog.Builder(this);
        popDialog.setTitle(getResources().getString(R.string.UpdateApp));
        popDialog.setMessage(getResources().getString(R.string.NewVersionAvailable));
        popDialog.setPositiveButton(getResources().getString(R.string.Update),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        goUpdateApp();
                    }
                });
        AlertDialog alertDialog = popDialog.create();
        alertDialog.setCanceledOnTouchOutside(false);
        // Back presses and outside touches cannot dismiss it, which keeps the update mandatory.
        alertDialog.setCancelable(false);
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.show();
    }

    /**
     * Same dialog as forceForUpdate plus a Remind Later button that continues to startApp.
     */
    private void askForUpdate() {
        AlertDialog.Builder popDialog = new AlertDialog.Builder(this);
        popDialog.setTitle(getResources().getString(R.string.UpdateApp));
        popDialog.setMessage(getResources().getString(R.string.NewVersionAvailable));
        popDialog.setPositiveButton(getResources().getString(R.string.Update),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        goUpdateApp();
                    }
                });

        popDialog.setNegativeButton(getResources().getString(R.string.RemindLater),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startApp();
                    }
                });
        AlertDialog alertDialog = popDialog.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.show();
    }

    private void goUpdateApp() {
        Context context = getApplicationContext();
        // The application's own package name is used as the store listing id.
        String packageName = context.getPackageName();

        try {
            // The market scheme opens the installed store app when one can handle it.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            // Used when no activity can handle the market link, for example when the device has no
            // store app.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "http://play.google.com/store/apps/details?id=" + packageName)));
        }
        // The splash closes after sending the user to the store, so the app must be launched again
        // afterwards.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LOCATION_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // On a grant the chain resumes at updateUserInfo; the connectivity check done
                    // before the prompt is not repeated.
                    updateUserInfo();
                } else {
                    // On a denial or an empty result, handling passes to
                    // handleNoLocationPermission and the chain does not continue from here.
                    handleNoLocationPermission();
                }
                return;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // remove the handler
        if (handler != null && runnable != null) {
            // Cancels a launch still waiting in the handler, so a destroyed splash does not open a
            // screen or call finish later.
            handler.removeCallbacks(runnable);
        }
    }
}
