/*
 * Drives phone-number sign-in: onSigInAction opens the Account Kit phone login for a result, and
 * the host activity must pass its results to onActivityResult here. A returned token is exchanged
 * with the backend; new users then go through LoginStepsActv and their answers are sent back as an
 * update, while returning users skip that. Both paths save the access token and user in
 * SettingManager, register the device for push, connect Pusher, fetch update info and open the
 * main activity. Failures hide the loading overlay and call errorAndLogout. The activity passed in
 * must be a BaseActivity, since every step casts it for the overlay, the spice manager and error
 * handling.
 */
package com.evroren.lib.ui.login.center;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.Nullable;

import com.evroren.lib.BaseActivity;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.facebook.FBAccountKit;
import com.evroren.lib.model.user.BasicStatusResponse;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.model.user.CurrentUserResponse;
import com.evroren.lib.model.user.UpdateResponse;
import com.evroren.lib.net.VelroTorAccountKitRequestProcessor;
import com.evroren.lib.net.VelroTorAccountKitUpdateRequestProcessor;
import com.evroren.lib.net.VelroTorRegisterDeviceForPushRequestProcessor;
import com.evroren.lib.net.VelrotorRequestUpdate;
import com.evroren.lib.services.pusher.PusherServices;
import com.evroren.lib.ui.MainVelroTorActivity;
import com.evroren.lib.ui.login.steps.LoginStepsActv;
import com.evroren.lib.ui.login.type.AppLoginType;
import com.evroren.lib.utils.gson.AppGson;
import com.facebook.accountkit.AccessToken;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.ui.AccountKitActivity;
import com.facebook.accountkit.ui.AccountKitConfiguration;
import com.facebook.accountkit.ui.LoginType;
import com.google.android.gms.iid.InstanceID;
import com.velrotor.ui.R;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class LoginPhoneCenter {

    /**
     * Request code for the Account Kit login screen; onActivityResult tells the two flows apart by
     * it, so it must stay different from the steps code.
     */
    private static int ACCOUNT_KIT_REQUEST_CODE = 99;

    /**
     * Request code for the LoginStepsActv screen that new users fill in.
     */
    private static int ACCOUNT_KIT_STEPS_REQUEST_CODE = 100;

    public LoginPhoneCenter() {
    }

    /**
     * A null activity does nothing.
     */
    public void onSigInAction(@Nullable Activity activity) {
        if(activity != null) {
            AccessToken accessToken = AccountKit.getCurrentAccessToken();
            // With no current Account Kit token, logOut runs first so the new login starts from a
            // logged-out Account Kit state.
            if(accessToken == null)
                AccountKit.logOut();


            Intent intent = new Intent(activity, AccountKitActivity.class);
            // Phone login with response type TOKEN, so the login result carries an access token,
            // which onActivityResult reads.
            AccountKitConfiguration.AccountKitConfigurationBuilder configurationBuilder =
                    new AccountKitConfiguration.AccountKitConfigurationBuilder(
                    LoginType.PHONE,
                    AccountKitActivity.ResponseType.TOKEN);
            intent.putExtra(
                    AccountKitActivity.ACCOUNT_KIT_ACTIVITY_CONFIGURATION,
                    configurationBuilder.build()
            );

            // The result arrives in the host activity's onActivityResult, which has to hand it to
            // this class's onActivityResult.
            activity.startActivityForResult(intent, ACCOUNT_KIT_REQUEST_CODE);
        }
    }

    /**
     * Exchanges the Account Kit account id and token for the app's user; if either argument is
     * null nothing happens and no overlay is shown.
     */
    private void addSignProcess(@Nullable final Activity activity, @Nullable final FBAccountKit fbAccountKit) {
        if(activity != null && fbAccountKit != null) {
            ((BaseActivity) activity).showFullScreenLoading("Logging in...");
            ((BaseActivity) activity).getSpiceManager().execute(
                    new VelroTorAccountKitRequestProcessor(fbAccountKit, activity),
                    new RequestListener<CurrentUserResponse>() {
                        // A failed exchange hides the overlay and logs out.
                        @Override
                        public void onRequestFailure(SpiceException e) {
                            ((BaseActivity) activity).hideFullScreenLoading();
                            ((BaseActivity) activity).errorAndLogout(null);
                        }

                        @Override
                        public void onRequestSuccess(CurrentUserResponse currentUserResponse) {
                            // Results that arrive while the activity is finishing are dropped.
                            if(!activity.isFinishing()) {
                                // A response with no payload is treated like a failure: overlay
                                // hidden, then errorAndLogout.
                                if(currentUserResponse != null && currentUserResponse.getPayload() != null) {

                                    final CurrentUser user = currentUserResponse.getPayload();
                                    // The Account Kit id and token are copied onto the user so the
                                    // object saved or handed to the steps screen carries them.
                                    user.setAccount_kit_user_id(fbAccountKit.getAccount_kit_user_id());
                                    user.setAccount_kit_auth_token(fbAccountKit.getAccount_kit_auth_token());
                                    user.setAccess_token(currentUserResponse.getPayload().getAccess_token());
                                    user.set_id(currentUserResponse.getPayload().get_id());
                                    user.setObjectId(currentUserResponse.getPayload().getObjectId());

                                    if ("velrotor".equals("jlcrush") && user.isNew())
                                        user.setDistance("off");

                                    // Token and login type are saved before branching, so both the
                                    // new-user and the returning-user path have them.
                                    SettingManager.getInstance().setAccesToken(user.getAccess_token());
                                    SettingManager.getInstance().setLoginType(AppLoginType.ACCOUNT_KIT_PROVIDER.getStringType());

                                    // The response's new-user flag picks the path; for new users
                                    // the overlay stays up while the steps screen runs.
                                    if(currentUserResponse.isIs_new()) {
                                        Intent intent = new Intent(activity, LoginStepsActv.class);
                                        // The user travels as JSON under the key "CurrentUser",
                                        // the simple class name; onActivityResult reads the steps
                                        // result back under the same key.
                                        intent.putExtra(CurrentUser.class.getSimpleName(),
                                                AppGson.getInstance().objectToJson(user));
                                        activity.startActivityForResult(intent, ACCOUNT_KIT_STEPS_REQUEST_CODE);
                                    }
                                    else {
                                        SettingManager.getInstance().setAccesToken(user.getAccess_token());
                                        // Returning users are stored as the current user at once
                                        // and go straight to device registration.
                                        SettingManager.getInstance().setCurrentUser(user);
                                        addRegisterDevice(activity);
                                    }
                                }
                                else {
                                    ((BaseActivity) activity).hideFullScreenLoading();
                                    ((BaseActivity) activity).errorAndLogout(null);
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Shows the overlay again before sending the step answers; does nothing unless both arguments
     * are non-null.
     */
    @SuppressLint("StaticFieldLeak")
    private void addUpdateUserByStepsData(@Nullable final Activity activity, @Nullable final CurrentUser user) {
        if(activity != null && user != null) {
            ((BaseActivity)activity).showFullScreenLoading("Logging in...");
            addUpdateProcess(activity, user);
        }
    }

    /**
     * Sends the user filled in by the steps to the update endpoint.
     */
    private void addUpdateProcess(@Nullable final Activity activity, @Nullable final CurrentUser user) {
        if(activity != null && user != null) {
            ((BaseActivity)activity).getSpiceManager().execute(
                new VelroTorAccountKitUpdateRequestProcessor(user, activity),
                new RequestListener<CurrentUserResponse>() {
                    @Override
                    public void onRequestSuccess(final CurrentUserResponse userResponse) {
                        if(!activity.isFinishing()) {
                            if (userResponse != null && userResponse.getPayload() != null) {
                                // Profile fields returned by the server overwrite the local ones,
                                // while fields not copied here, such as the access token and
                                // Account Kit ids, keep their local values.
                                user.setEmail(userResponse.getPayload().getEmail());
                                user.setDisplayName(userResponse.getPayload().getDisplayName());
                                user.setBirthday(userResponse.getPayload().getBirthday());
                                user.setGender(userResponse.getPayload().getGender());
                                user.setmWith(userResponse.getPayload().getmWith());
                                user.setHowJew(userResponse.getPayload().getHowJew());
                                user.setProfile_pic_url(userResponse.getPayload().getProfile_pic_url());
                                // Only after the user is saved does registration continue, so
                                // later steps can read it from SettingManager.
                                SettingManager.getInstance().setAccesToken(user.getAccess_token());
                                SettingManager.getInstance().setCurrentUser(user);
                                addRegisterDevice(activity);
                            } else {
                                ((BaseActivity) activity).hideFullScreenLoading();
                                ((BaseActivity) activity).errorAndLogout(null);
                            }
                        }
                    }

                    // A failed update hides the overlay and logs out, unless the activity is
                    // already finishing.
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        if(!activity.isFinishing()) {
                            ((BaseActivity) activity).hideFullScreenLoading();
                            ((BaseActivity) activity).errorAndLogout(null);
                        }
                    }
                });
        }
    }

    /**
     * Runs only for a live activity; it is the shared last step of both sign-in paths.
     */
    private void addRegisterDevice(@Nullable final Activity activity) {
        if(activity != null && !activity.isFinishing()) {
            // The blocking push-token fetch runs on its own thread, which quits once it is done.
            final HandlerThread handlerThread = new HandlerThread("getDeviceToken");
            // The thread must be started before getLooper, which returns null for a thread that is
            // not alive.
            handlerThread.start();
            Handler handler = new Handler(handlerThread.getLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The device's SDK level as a string, e.g. "26" on API 26, sent together
                        // with the token.
                        String version = "" + Build.VERSION.SDK_INT;
                        // getToken blocks. If anything in this block throws, the exception is
                        // printed, the overlay is hidden and the user is logged out.
                        String token = InstanceID.getInstance(activity)
                                .getToken(activity.getString(R.string.google_project_id), "GCM", null);
                        ((BaseActivity) activity).getSpiceManager().execute(
                                new VelroTorRegisterDeviceForPushRequestProcessor("4.55.365", version, token, activity),
                                new RequestListener<BasicStatusResponse>() {
                                    // Once the device is registered, Pusher is connected and
                                    // update info is fetched; both outcomes of that fetch open the
                                    // app, so it never blocks login.
                                    @Override
                                    public void onRequestSuccess(final BasicStatusResponse basicStatusResponse) {
                                        if (!activity.isFinishing()) {
                                            PusherServices.getInstance().connectPusher();
                                            ((BaseActivity) activity).getSpiceManager().execute(
                                                    new VelrotorRequestUpdate(activity),
                                                    new RequestListener<UpdateResponse>() {

                                                        // Failure to fetch update info still opens the app,
                                                        // with no update response stored.
                                                        @Override
                                                        public void onRequestFailure(SpiceException spiceException) {
                                                            if(!activity.isFinishing()) {
                                                                goToApp(activity);
                                                            }
                                                        }

                                                        @Override
                                                        public void onRequestSuccess(UpdateResponse updateResponse) {
                                                            if(!activity.isFinishing()) {
                                                                // The update response is kept in SettingManager
                                                                // before the main activity starts.
                                                                SettingManager.getInstance().setUpdateResponse(updateResponse);
                                                                goToApp(activity);
                                                            }
                                                        }
                                                    });

                                        }
                                    }

                                    // A failed device registration ends in logout.
                                    @Override
                                    public void onRequestFailure(SpiceException spiceException) {
                                        if (!activity.isFinishing()) {
                                            ((BaseActivity) activity).hideFullScreenLoading();
                                            ((BaseActivity) activity).errorAndLogout(null);
                                        }
                                    }
                                });
                    } catch (Exception e) {
                        e.printStackTrace();
                        // The catch runs on the background thread, so overlay and logout calls are
                        // posted to the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!activity.isFinishing()) {
                                    ((BaseActivity) activity).hideFullScreenLoading();
                                    ((BaseActivity) activity).errorAndLogout(null);
                                }
                            }
                        });
                    } finally {
                        handlerThread.quit();
                    }
                }
            });
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing main activity in the task,
     * and finishing this one keeps back from returning to login.
     */
    private void goToApp(@Nullable Activity activity) {
        if(activity != null) {
            final Intent toStart = new Intent(activity, MainVelroTorActivity.class);
            toStart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(toStart);
            // No enter animation; the outgoing screen uses the slide-left animation.
            activity.overridePendingTransition(0, R.anim.activity_slide_left);
            activity.finish();
        }
    }

    /**
     * Request codes other than the two above are ignored.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if(requestCode == ACCOUNT_KIT_REQUEST_CODE) {
            AccountKitLoginResult loginResult = data.getParcelableExtra("account_kit_log_in_result");
            // An error logs out with the error type's message; a cancelled login does nothing,
            // leaving the user on the current screen.
            if (loginResult.getError() != null) {
                ((BaseActivity)activity).errorAndLogout(loginResult.getError().getErrorType().getMessage());
            } else if (loginResult.wasCancelled()) {
            } else {
                // With no access token in the result, nothing further happens.
                if (loginResult.getAccessToken() != null) {
                    addSignProcess(activity, new FBAccountKit(loginResult.getAccessToken().getAccountId(),
                            loginResult.getAccessToken().getToken()));
                }
            }
        }
        // Any result other than RESULT_OK only takes the loader down. The access token saved
        // during sign-in stays in SettingManager.
        if(requestCode == ACCOUNT_KIT_STEPS_REQUEST_CODE && resultCode != Activity.RESULT_OK) {
            ((BaseActivity) activity).hideFullScreenLoading();
        }
        // The steps screen returns the completed user as JSON under the same key it was sent with;
        // it is parsed back into a CurrentUser and sent as an update.
        if(requestCode == ACCOUNT_KIT_STEPS_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            final String json = data.getStringExtra(CurrentUser.class.getSimpleName());
            addUpdateUserByStepsData(activity,
                    AppGson.getInstance().getGson().fromJson(json, CurrentUser.class));
        }

    }

}
