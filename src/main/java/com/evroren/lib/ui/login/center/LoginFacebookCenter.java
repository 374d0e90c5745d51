/*
 * Drives a Facebook sign-in for the hosting Activity and turns it into a server session.
 * onSigInAction starts a Facebook login. On success, the token and user id go into a fresh
 * CurrentUser, a Graph "me" request fills in profile fields, and, when photo permission is held,
 * extra profile pictures are read from the "Profile Pictures" album. Every branch then funnels
 * into onVelroTorLoginCenter, which asks for a missing birthday, rejects users under 18 and sends
 * an SSO request; the server's reply can loop back through email, birthday or gender dialogs that
 * each re-enter that method. A complete reply stores the session in SettingManager, registers the
 * device for push on a background thread, fetches update info and opens the next screen, and the
 * host must forward onActivityResult here for the Facebook callback to fire.
 */
package com.evroren.lib.ui.login.center;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.evroren.lib.BaseActivity;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.facebook.FBAlbum;
import com.evroren.lib.model.user.BasicStatusResponse;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.model.user.CurrentUserResponse;
import com.evroren.lib.model.user.UpdateResponse;
import com.evroren.lib.net.VelroTorRegisterDeviceForPushRequestProcessor;
import com.evroren.lib.net.VelroTorSSORequestProcessor;
import com.evroren.lib.net.VelrotorRequestUpdate;
import com.evroren.lib.services.analitycs.AnalyticsTrackers;
import com.evroren.lib.services.facebook.FacebookService;
import com.evroren.lib.services.pusher.PusherServices;
import com.evroren.lib.ui.VelroTorReligiousChooserActivity;
import com.evroren.lib.ui.MainVelroTorActivity;
import com.evroren.lib.ui.login.type.AppLoginType;
import com.evroren.lib.utils.AppUtils;
import com.evroren.lib.utils.gson.AppGson;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.iid.InstanceID;
import com.velrotor.ui.R;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the Activity for the whole flow and casts it to BaseActivity at every UI step, so the
 * Activity passed in must be a BaseActivity or the first cast throws ClassCastException.
 */
public class LoginFacebookCenter {

    private Activity activity;
    /**
     * Codes for addEnterEmailDialog's type argument, used only to pick the dialog title: NO_EMAIL
     * for the first request, EMPTY_EMAIL and WRONG_FORMAT_EMAIL from local checks of the typed
     * text, EMAIL_TAKEN from the server's error reply.
     */
    private final static int NO_EMAIL=0;
    private final static int WRONG_FORMAT_EMAIL=1;
    private final static int EMPTY_EMAIL=2;
    private final static int EMAIL_TAKEN=3;
    /**
     * Compared against AppUtils.parseAge in addLoginToVelroTor; the birthday picker applies its
     * own literal 18 when it sets its latest selectable date.
     */
    private final static int MINIMUM_AGE=18;
    public LoginFacebookCenter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Entry point for the sign-in button; it does nothing when the activity is null. Each call
     * starts from a new empty CurrentUser, so no fields carry over from an earlier attempt.
     */
    public void onSigInAction() {
        if (activity != null)
            addOnFBLogin(new CurrentUser());

    }

    private void addOnFBLogin(@Nullable final CurrentUser user) {
        // Nothing is started without a connection; a null user also ends the call here.
        if (user != null && ((BaseActivity) activity).hasInternetConnection(false)) {
            // Clears any current Facebook session first, so the login that follows starts with no
            // existing session.
            LoginManager.getInstance().logOut();
            LoginManager.getInstance()
                    .logInWithReadPermissions(activity, Arrays.asList(new String[]{"public_profile", "email",
                            "user_birthday", "email", "user_photos", "user_location", "user_hometown",
                            "user_friends", "user_likes", "user_gender"}));
            // The callback is attached to the shared CallbackManager held by FacebookService; it
            // fires only after onActivityResult hands the login result to that same manager.
            LoginManager.getInstance().registerCallback(FacebookService.getInstance().getCallbackFBManager(),
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            ((BaseActivity) activity).showFullScreenLoading(activity.getString(R.string.loading));
                            // Token and Facebook user id are stored on the user before the profile
                            // request, so the later SSO request carries them.
                            user.setFb_token(loginResult.getAccessToken().getToken());
                            user.setFb_id(loginResult.getAccessToken().getUserId());
                            addGetFBProfileInfo(user, loginResult);
                        }

                        // Cancelling leaves the screen as it is; the loading overlay is only shown
                        // in onSuccess, so there is nothing to hide here.
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onError(FacebookException error) {
                            // The SDK message is sent to analytics wrapped as {"fb_connect_error":
                            // message} and also passed to errorAndLogout for display.
                            String fbErr=error.getMessage();
                            try {
                                JSONObject fbErrJson=new JSONObject();
                                fbErrJson.put("fb_connect_error",fbErr);
                                AnalyticsTrackers.getInstance().gaEvent("fb_connect_error",fbErrJson.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            ((BaseActivity) activity).hideFullScreenLoading();
                            ((BaseActivity) activity).errorAndLogout(fbErr);
                        }
                    });
        }
    }

    private void addGetFBProfileInfo(@Nullable final CurrentUser user, final LoginResult loginResult) {
        // A null response returns with no further step. Any exception while reading the profile,
        // for example a missing first_name, last_name or picture key, hides the loading overlay
        // and logs out.
        GraphRequest request=GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                if (response == null)
                    return;
                try {
                    CurrentUser currentUser = getFbUserInfo(user, response);

                    // Albums are read only when photo permission was granted; otherwise the user
                    // goes straight to the login center with profile fields only.
                    if(FacebookService.getInstance().hasFBPhotoPermission()){
                        onGetFbAlbums(loginResult,currentUser);
                    }else {
                        onVelroTorLoginCenter(currentUser);
                    }

                } catch (Exception e) {

                    ((BaseActivity) activity).hideFullScreenLoading();
                    ((BaseActivity) activity).errorAndLogout(null);
                }

            }


        });
        Bundle parameters = new Bundle();
        // Asks the Graph API only for these fields; picture.width(500) asks for a profile picture
        // about 500 pixels wide, whose URL getFbUserInfo reads from picture.data.url.
        parameters.putString("fields", "id, name, first_name, last_name, birthday, email, gender, picture.width(500)");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Mutates and returns the same user object; a null user or response returns the input
     * unchanged. first_name, last_name and picture are read with getString and getJSONObject,
     * which throw JSONException when absent. Gender, birthday and email are optional and are left
     * as they were when missing. The display name joins the two names with one space, e.g. "Ann"
     * and "Lee" give "Ann Lee".
     */
    private CurrentUser getFbUserInfo(@Nullable CurrentUser user, @Nullable GraphResponse response) throws Exception {
        if (user != null && response != null) {
            user.setDisplayName(response.getJSONObject().getString("first_name") + " " + response.getJSONObject().getString("last_name"));
            user.setLast_name(response.getJSONObject().getString("last_name"));
            user.setProfile_pic_url(response.getJSONObject().getJSONObject("picture").getJSONObject("data").getString("url"));

            if (response.getJSONObject().has("gender")) {
                user.setGender(response.getJSONObject().getString("gender"));
                // mWith is set to whatever AppUtils returns as the opposite of the Facebook
                // gender; the gender dialog sets the same pair by hand.
                user.setmWith(AppUtils.getInstance().getOppositeGender(user.getGender()));
            }
            if (response.getJSONObject().has("birthday")) {
                user.setBirthday(response.getJSONObject().getString("birthday"));
            }
            if (response.getJSONObject().has("email")) {
                user.setEmail(response.getJSONObject().getString("email"));
            }
            // Bio is set to an empty string when absent, so after this method it is never left
            // null for a non-null user.
            if (response.getJSONObject().has("bio")) {
                user.setBio(response.getJSONObject().getString("bio"));
            }else{
                user.setBio("");
            }

        }
        return user;
    }

    /**
     * Lists the user's albums via /{userId}/albums with name, count and cover_photo. Null
     * arguments make it a no-op, and then no later step of the flow runs.
     */
    private void onGetFbAlbums(@Nullable final LoginResult loginResult, @Nullable final CurrentUser user) {
        if (loginResult != null && user != null) {
            Bundle params = new Bundle();
            params.putString("fields", "name, count, cover_photo");


            new GraphRequest(
                    loginResult.getAccessToken(),
                    "/" + loginResult.getAccessToken().getUserId() + "/albums",
                    params,
                    HttpMethod.GET,
                    new GraphRequest.Callback() {
                        public void onCompleted(GraphResponse response) {
                            // Only the albums in this one response are read. Each one is parsed
                            // into an FBAlbum with Gson, and an entry that fails to parse is
                            // skipped, so one bad album does not drop the rest.
                            if (response.getError() == null) {

                                List<FBAlbum> albums = new ArrayList<>();
                                JSONObject joMain = response.getJSONObject();
                                // A body without "data" gives an empty list, which
                                // onGetFbAlbumImages treats as having no profile album.
                                if (joMain != null && joMain.has("data")) {
                                    JSONArray jaData = joMain.optJSONArray("data");

                                    for (int i = 0; i < jaData.length(); i++) {
                                        try {
                                            JSONObject joAlbum = jaData.getJSONObject(i);
                                            if (joAlbum != null) {
                                                FBAlbum album = AppGson.getInstance().getGson().fromJson(joAlbum.toString(), FBAlbum.class);
                                                albums.add(album);
                                            }

                                        } catch (Exception e) {

                                        }
                                    }
                                }

                                onGetFbAlbumImages(albums,user);

                            } else {
                                // A Graph error is sent to analytics in the same JSON form as a
                                // login error, then ends the flow through errorAndLogout.
                                String fbErr=response.getError().getErrorMessage();
                                try {
                                    JSONObject fbErrJson=new JSONObject();
                                    fbErrJson.put("fb_connect_error",fbErr);
                                    AnalyticsTrackers.getInstance().gaEvent("fb_connect_error",fbErrJson.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                                ((BaseActivity) activity).errorAndLogout(fbErr);
                            }

                        }
                    }
            ).executeAsync();
        }
    }

    /**
     * Every path ends in onVelroTorLoginCenter, with or without photos, except a Graph error, which
     * logs out.
     */
    private void onGetFbAlbumImages(@Nullable List<FBAlbum> albums,@Nullable final CurrentUser user) {
        // Picks the first album whose name equals "Profile Pictures" exactly, case included;
        // without one, the user goes on with no extra photos.
        if (albums != null && user != null) {
            FBAlbum profileAlbum = null;
            for (int i = 0; i < albums.size(); i++) {
                FBAlbum album = albums.get(i);
                if (album != null && album.getName().equals("Profile Pictures")) {
                    profileAlbum = album;
                    break;
                }
            }
            if (profileAlbum != null) {

                Bundle params = new Bundle();
                params.putString("fields", "images");
                // Asks for at most five photos from the profile album, each with only its images
                // list.
                params.putInt("limit", 5);

                // This request uses the access token held by FacebookService, not the LoginResult
                // token used for the profile and album requests.
                new GraphRequest(
                        FacebookService.getInstance().getAccessToken(),
                        "/" + profileAlbum.getId() + "/photos",
                        params,
                        HttpMethod.GET,
                        new GraphRequest.Callback() {
                            public void onCompleted(GraphResponse response) {
                                if (response.getError() == null) {

                                    List<String> urls = new ArrayList<>();
                                    try {
                                        JSONObject joMain = response.getJSONObject();
                                        if (joMain != null && joMain.has("data")) {
                                            JSONArray jaData = joMain.optJSONArray("data");

                                            for (int i = 0; i < jaData.length(); i++) {
                                                // Takes the first entry of each photo's images array
                                                // as its URL. A JSONException part-way through stops
                                                // collecting but keeps the URLs gathered so far, and
                                                // the flow still continues.
                                                JSONArray jaImages = jaData.getJSONObject(i).getJSONArray("images");
                                                if (jaImages.length() > 0)
                                                    urls.add(jaImages.getJSONObject(0).getString("source"));
                                            }


                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }


                                    // Index 0 is never stored; indexes 1 to 4 fill prof01 to
                                    // prof04 in order. For example, three URLs set prof01 from
                                    // urls[1] and prof02 from urls[2] and leave prof03 and prof04
                                    // unchanged; zero or one URL sets none.
                                    if (!urls.isEmpty() && urls.size() > 1) {

                                        if (urls.get(1) != null) {
                                            user.setProf01(urls.get(1));
                                        }
                                        if (urls.size() > 2 && urls.get(2) != null) {
                                            user.setProf02(urls.get(2));
                                        }
                                        if (urls.size() > 3 && urls.get(3) != null) {
                                            user.setProf03(urls.get(3));
                                        }
                                        if (urls.size() > 4 && urls.get(4) != null) {
                                            user.setProf04(urls.get(4));
                                        }


                                    }
                                    onVelroTorLoginCenter(user);


                                } else {
                                    String fbErr=response.getError().getErrorMessage();
                                    try {
                                        JSONObject fbErrJson=new JSONObject();
                                        fbErrJson.put("fb_connect_error",fbErr);
                                        AnalyticsTrackers.getInstance().gaEvent("fb_connect_error",fbErrJson.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    ((BaseActivity) activity).errorAndLogout(fbErr);
                                }

                            }
                        }
                ).executeAsync();
            } else {
                onVelroTorLoginCenter(user);
            }

        } else {
            onVelroTorLoginCenter(user);
        }
    }

    /**
     * Single re-entry point for the whole flow: every dialog fills one missing field and comes
     * back here, so the SSO request is re-sent until the server has email, birthday and gender.
     * Birthday is checked locally first because the age check in addLoginToVelroTor parses it.
     */
    private void onVelroTorLoginCenter(@Nullable final CurrentUser user) {
     // A null user counts as having no birthday, and addBirthDayDialog does nothing for null, so
     // the flow stops there.
     if(!hasBirthDay(user)){
         addBirthDayDialog(user);
         return;
     }
        addLoginToVelroTor(user);
    }

    private void addLoginToVelroTor(@Nullable final CurrentUser user) {
        if (user != null) {
            // The birthday string comes either from Facebook or from the picker as month/day/year.
            // An age under 18 hides the overlay and shows the under-age dialog without any server
            // call.
            if(AppUtils.getInstance().parseAge(user.getBirthday())<MINIMUM_AGE){
                ((BaseActivity) activity).hideFullScreenLoading();
                addUnderAgeDialog();
                return;
            }
            ((BaseActivity) activity).getSpiceManager().execute(new VelroTorSSORequestProcessor(user, activity), new RequestListener<CurrentUserResponse>() {
                // A failed SSO request hides the overlay and logs out, unless the activity is
                // already finishing, in which case it is ignored.
                @Override
                public void onRequestFailure(SpiceException exception) {
                    if (!activity.isFinishing()){
                        ((BaseActivity) activity).hideFullScreenLoading();
                        ((BaseActivity) activity).errorAndLogout(null);
                    }



                }

                @Override
                public void onRequestSuccess(CurrentUserResponse response) {
                    if (!activity.isFinishing()) {
                        // On "ok" the server's payload, not the local user, is checked in this
                        // order: email, then birthday, then gender. The first missing field opens
                        // its dialog, which edits the local user and re-enters
                        // onVelroTorLoginCenter to resend. For example, a payload with email and
                        // birthday but an empty gender opens the gender dialog.
                        if (response.getStatus() != null && response.getStatus().equals("ok")) {

                            if (response.getPayload() != null) {
                                if(!hasEmail(response.getPayload()))
                                addEnterEmailDialog(user,NO_EMAIL);
                                else if(!hasBirthDay(response.getPayload()))
                                    addBirthDayDialog(user);
                                else if(!hasGender(response.getPayload()))
                                    addGenderDialog(user);
                                else {
                                    // Copies the server-assigned ids, new-user flag and push
                                    // settings onto the local user, which goToApp later reads for
                                    // isNew. It also stores the login type, access token and
                                    // payload in SettingManager before device registration starts.
                                    user.setNew(response.isIs_new());
                                    user.setPush_settings(response.getPayload().getPush_settings());
                                    user.set_id(response.getPayload().get_id());
                                    user.setObjectId(response.getPayload().getObjectId());
                                    SettingManager.getInstance().setLoginType(AppLoginType.FACEBOOK_PROVIDER.getStringType());
                                    SettingManager.getInstance().setAccesToken(response.getPayload().getAccess_token());
                                    SettingManager.getInstance().setCurrentUser(response.getPayload());
                                    addRegisterDevice(user);
                                }


                            } else {
                                ((BaseActivity) activity).hideFullScreenLoading();
                                ((BaseActivity) activity).errorAndLogout(null);
                            }

                        } else {
                            ((BaseActivity) activity).hideFullScreenLoading();

                            // Only the exact error text "is already taken" reopens the email
                            // dialog, titled with EMAIL_TAKEN; any other error or a missing status
                            // logs out.
                            if (response.getError() != null && response.getError().equals("is already taken"))
                            {
                                addEnterEmailDialog(user,EMAIL_TAKEN);
                            }
                            else
                            ((BaseActivity) activity).errorAndLogout(null);
                        }

                    }

                }
            });


        }
    }

    private void addRegisterDevice(@Nullable final CurrentUser user) {
        // Runs on a dedicated HandlerThread because InstanceID.getToken blocks on network I/O and
        // must not run on the main thread; the thread quits once the work is done.
        final HandlerThread handlerThread = new HandlerThread("getDeviceToken");
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The platform API level, sent as a string along with the push token.
                    final String sdkVersion = "" + Build.VERSION.SDK_INT;
                    final InstanceID instanceID = InstanceID.getInstance(activity);
                    // Gets a push token for the sender id in google_project_id with scope "GCM"; a
                    // failure here goes to the catch below.
                    final String token = instanceID.getToken(activity.getString(R.string.google_project_id), "GCM", null);
                    ((BaseActivity) activity).getSpiceManager().execute(new VelroTorRegisterDeviceForPushRequestProcessor("4.55.365", sdkVersion, token,activity), new RequestListener<BasicStatusResponse>() {
                        // A failed device registration ends the login: the session saved in
                        // SettingManager is followed by errorAndLogout.
                        @Override
                        public void onRequestFailure(SpiceException spiceException) {
                            if (!activity.isFinishing()) {
                                ((BaseActivity) activity).hideFullScreenLoading();
                                ((BaseActivity) activity).errorAndLogout(null);
                            }


                        }

                        @Override
                        public void onRequestSuccess(final BasicStatusResponse basicStatusResponse) {
                            if (!activity.isFinishing()) {

                                // After push registration succeeds, connectPusher is called and
                                // update info is requested. goToApp runs whether that update
                                // request succeeds or fails, so a failed update check does not
                                // block login; the response is stored only on success.
                                PusherServices.getInstance().connectPusher();

                                ((BaseActivity) activity).getSpiceManager().execute(new VelrotorRequestUpdate(activity), new RequestListener<UpdateResponse>() {
                                    @Override
                                    public void onRequestFailure(SpiceException spiceException) {
                                        if (!activity.isFinishing()) {
                                            goToApp(user, basicStatusResponse);
                                        }


                                    }

                                    @Override
                                    public void onRequestSuccess(UpdateResponse updateResponse) {
                                        if (!activity.isFinishing()) {
                                            SettingManager.getInstance().setUpdateResponse(updateResponse);
                                            goToApp(user, basicStatusResponse);
                                        }


                                    }
                                });
                            }

                        }
                    });
                } catch (Exception e) {
                    // Shown from the main thread: this thread's looper quits below, and a dialog
                    // made on it would never draw or take the OK tap.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ((BaseActivity) activity).hideFullScreenLoading();
                            ((BaseActivity) activity).errorAndLogout(null);
                        }
                    });
                } finally {
                    // Quits the looper in finally, so the thread is released whether the token
                    // fetch succeeded or threw.
                    handlerThread.quit();
                }


            }
        });


    }

    private void goToApp(@Nullable final CurrentUser user, @Nullable final BasicStatusResponse basicStatusResponse) {
        // Needs both objects and a status equal to "OK" ignoring case; anything else hides the
        // overlay and logs out.
        if (user != null && basicStatusResponse != null && basicStatusResponse.getStatus().equalsIgnoreCase("OK")) {


            Intent toStart;
            // New users always go to the religious chooser. Returning users go to the main screen
            // only when the stored current user has a non-empty getHowJew value; otherwise they go
            // to the chooser. The value is read from SettingManager because the server payload was
            // saved there.
            if (user.isNew()) {
                toStart = new Intent(activity, VelroTorReligiousChooserActivity.class);
            } else {
                boolean hasReligion;
                String religion = null;
                if (SettingManager.getInstance().getCurrentUser() != null) {
                    religion = SettingManager.getInstance().getCurrentUser().getHowJew();
                }

                hasReligion = !(religion == null || religion.equals(""));

                if (hasReligion) {
                    toStart = new Intent(activity, MainVelroTorActivity.class);
                } else {
                    toStart = new Intent(activity, VelroTorReligiousChooserActivity.class);
                }
            }
            // CLEAR_TOP plus finish() removes the login screen from the back stack. The transition
            // uses no enter animation and activity_slide_left on exit.
            toStart.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(toStart);
            activity.overridePendingTransition(0, R.anim.activity_slide_left);
            activity.finish();
            ((BaseActivity) activity).hideFullScreenLoading();

        } else {
            ((BaseActivity) activity).hideFullScreenLoading();
            ((BaseActivity) activity).errorAndLogout(null);
        }
    }

    private void addGenderDialog(@Nullable final CurrentUser user) {
        if(user!=null){
            // The shared format string takes the same label twice, here Gender, just as the
            // birthday and email dialogs pass their own labels.
            String title = String.format(activity.getString(R.string.NoGenderBirthdayEmail), activity.getString(R.string.Gender), activity.getString(R.string.Gender));
            TextView textView = new TextView(activity);
            textView.setText(title);
            textView.setTextSize(18);
            textView.setTextColor(Color.BLACK);
            textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
            textView.setPadding(ConvertUtils.dp2px(24), ConvertUtils.dp2px(16), ConvertUtils.dp2px(24), ConvertUtils.dp2px(16));
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            builder.setCustomTitle(textView).setMessage(R.string.you_need_to_pick_a_gender)
                    .setPositiveButton(R.string.Man, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The positive button means man: gender becomes "male" and mWith
                            // becomes "female", the strings the branches below test. The flow then
                            // re-enters the login center, which resends the request.
                            user.setGender("male");
                            if (user.getGender().equals("male")) {
                                user.setmWith("female");
                            } else if (user.getGender().equals("female")) {
                                user.setmWith("male");
                            }
                            onVelroTorLoginCenter(user);
                        }
                    })
                    .setNegativeButton(R.string.Woman, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The negative button means woman, giving gender "female" and mWith
                            // "male" before the flow re-enters.
                            user.setGender("female");
                            if (user.getGender().equals("male")) {
                                user.setmWith("female");
                            } else if (user.getGender().equals("female")) {
                                user.setmWith("male");
                            }

                            onVelroTorLoginCenter(user);
                        }
                    });
            AlertDialog dialog = builder.create();
            // The dialog cannot be cancelled by back or an outside tap, so the only way on is
            // picking one of the two buttons.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    private void addBirthDayDialog(@Nullable final CurrentUser user) {
        if(user!=null) {
            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_date_select, null);
            TextView infoTxt = (TextView) view.findViewById(R.id.info);
            DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
            Button okButton = (Button) view.findViewById(R.id.ok_button);


            String infoString = String.format(activity.getString(R.string.NoGenderBirthdayEmail), activity.getString(R.string.Birthday), activity.getString(R.string.Birthday));

            infoTxt.setText(infoString);


            // The latest selectable date is today minus 18 years, same month and day. For example,
            // if today is 10 March of year Y, the picker stops at 10 March of Y−18 and opens at 10
            // March of Y−23.
            Calendar calenderToday = Calendar.getInstance();
            int maxYear = calenderToday.get(Calendar.YEAR) - 18;
            int maxMonth = calenderToday.get(Calendar.MONTH);
            int maxDay = calenderToday.get(Calendar.DAY_OF_MONTH);
            Calendar calendarMaxDate = Calendar.getInstance();
            calendarMaxDate.set(Calendar.YEAR, maxYear);
            calendarMaxDate.set(Calendar.MONTH, maxMonth);
            calendarMaxDate.set(Calendar.DAY_OF_MONTH, maxDay);
            datePicker.setMaxDate(calendarMaxDate.getTimeInMillis());
            datePicker.updateDate(maxYear - 5, maxMonth, maxDay);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(view);
            final AlertDialog dialogBithday = builder.create();
            dialogBithday.setCanceledOnTouchOutside(false);
            dialogBithday.setCancelable(false);
            // Must happen before show(), which installs the dialog's content view; the view
            // already holds its own info text instead of a title.
            dialogBithday.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogBithday.show();


            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int day = datePicker.getDayOfMonth();
                    // DatePicker months are zero-based, hence the +1. The birthday is stored
                    // unpadded as month/day/year, e.g. "3/7/Y", for parseAge to read on re-entry.
                    int month = datePicker.getMonth() + 1;
                    int year = datePicker.getYear();
                    user.setBirthday(month + "/" + day + "/" + year);
                    dialogBithday.dismiss();
                    onVelroTorLoginCenter(user);
                }
            });
        }

    }

    /**
     * Shown only for users under MINIMUM_AGE. Its OK button logs out with logout(false), and no
     * further login step follows.
     */
    private void addUnderAgeDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Sorry");
        builder.setMessage(activity.getResources().getString(R.string.too_young_error_message));
        builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((BaseActivity)activity).logout(false);
                dialog.dismiss();
            }
        });


        builder.show();
    }

    private void addEnterEmailDialog(@Nullable final CurrentUser user, final int type) {
        if(user!=null){

            View view = LayoutInflater.from(activity).inflate(R.layout.dialog_enter_email, null);
            Button okButton = (Button) view.findViewById(R.id.ok_button);
            final EditText emailView = (EditText) view.findViewById(R.id.email_edit_text);



            // Picks the title from the type code; a code outside the four constants leaves the
            // title empty.
            String title="";
            if(type==NO_EMAIL)
                title = String.format(activity.getString(R.string.NoGenderBirthdayEmail), activity.getString(R.string.Email), activity.getString(R.string.Email));
            else if(type==WRONG_FORMAT_EMAIL)
                title = activity.getString(R.string.InvalidEmail);
            else if(type==EMPTY_EMAIL)
                title = activity.getString(R.string.MissingEmail);
            else if(type==EMAIL_TAKEN)
                title = activity.getString(R.string.EmailExists);

            okButton.setText(R.string.OK);


            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setView(view);
            TextView titleView = new TextView(activity);
            titleView.setText(title);
            int padding = (int)(activity.getResources().getDimension(R.dimen.padding_medium) / activity.getResources().getDisplayMetrics().density);
            titleView.setPadding(padding,padding,padding,padding);
            titleView.setTextColor(activity.getResources().getColor(R.color.dialog_title));
            // getDimension returns pixels, and dividing by density turns them into dp units, which
            // setTextSize reads as sp. For example, 36px at density 2 gives a text size of 18.
            int textSize = (int)(activity.getResources().getDimension(R.dimen.fsLarge) / activity.getResources().getDisplayMetrics().density);
            titleView.setTextSize(textSize);
            builder.setCustomTitle(titleView);
            final AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the check, and each invalid entry opens a
                    // fresh one with the matching title, so only one dialog is shown at a time.
                    // Empty text gives EMPTY_EMAIL, text failing Patterns.EMAIL_ADDRESS gives
                    // WRONG_FORMAT_EMAIL, and a valid address re-enters the login center, which
                    // resends the SSO request.
                    dialog.dismiss();
                    String email = emailView.getText().toString();
                    if (TextUtils.isEmpty(email)) {
                        addEnterEmailDialog(user, EMPTY_EMAIL);
                        return;
                    }

                    if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                        addEnterEmailDialog(user, WRONG_FORMAT_EMAIL);
                        return;
                    }

                    user.setEmail(email);
                    onVelroTorLoginCenter(user);

                }
            });


        }
    }

    /**
     * A null user or a null or empty email counts as missing; the birthday and gender checks below
     * follow the same rule.
     */
    private boolean hasEmail(CurrentUser user) {
        return !(user == null || user.getEmail() == null || TextUtils.isEmpty(user.getEmail()));
    }

    private boolean hasBirthDay(CurrentUser user) {
        return !(user == null || user.getBirthday() == null || TextUtils.isEmpty(user.getBirthday()));
    }

    private boolean hasGender(CurrentUser user) {
        return !(user == null || user.getGender() == null || TextUtils.isEmpty(user.getGender()));
    }

    /**
     * Must be called from the host Activity's onActivityResult; without it the FacebookCallback
     * registered in addOnFBLogin never runs.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookService.getInstance().getCallbackFBManager().onActivityResult(requestCode, resultCode, data);
    }






}
