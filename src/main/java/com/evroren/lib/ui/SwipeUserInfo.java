/*
 * Shows one profile from the swipe feed and lets the user crush, oy-vey, say shalom or report it,
 * on top of CurrentUserInfoActivity. With a userId it fetches the profile and starts the view from
 * UserInfoListener. Without one it takes the feed user held in a static field of
 * SwipeFragmentProper and starts at once. startView attaches the click handlers, which all read
 * data, so they exist only once data is set. With swipe controls, crush and oy-vey send a
 * DecisionRequest and close on an "ok" reply; otherwise they set the inherited crush or oyve field
 * and go back.
 */
package com.evroren.lib.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.match.MatchUser;
import com.evroren.lib.model.user.BasicStatusResponse;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.model.user.DecisionResponse;
import com.evroren.lib.model.user.FeedUser;
import com.evroren.lib.model.user.UserResponse;
import com.evroren.lib.net.DecisionRequest;
import com.evroren.lib.net.ReportChatRequest;
import com.evroren.lib.net.UserInfoRequest;
import com.evroren.lib.ui.buy.ProfileVip;
import com.evroren.lib.ui.chat.ChatScreen;
import com.evroren.lib.ui.fragments.SwipeFragmentProper;
import com.evroren.lib.ui.swipe.SwipeLimitControl;
import com.evroren.lib.ui.views.JTextView;
import com.evroren.lib.utils.AppUtils;
import com.velrotor.ui.R;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

public class SwipeUserInfo extends CurrentUserInfoActivity {

    /**
     * Read again in onResume as well as onCreate, so a change made while another screen was in
     * front, such as ProfileVip opened from shalomAction, is seen by the VIP and swipe-limit
     * checks.
     */
    private CurrentUser	currentUser;
    
    private ImageView	crush_image, ovey_image;
    private JTextView	feed_distance_textview, feed_activity;
    private LinearLayout distance_activity_container;
    private FrameLayout shalom_container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        currentUser = SettingManager.getInstance().getCurrentUser();
    }

    @Override
    protected void onResume() {
        super.onResume();

        currentUser = SettingManager.getInstance().getCurrentUser();
        // Runs on every return to this screen; the crush_image null check covers a call before
        // initItems has found the view.
        checkUserInfoActions();
    }

    @Override
    protected void initData() {
        // A userId means the profile must come from the server; UserInfoListener hides the
        // progress frame whether the request fails or succeeds.
        if (userId != null) {
            progressbar_frame.setVisibility(View.VISIBLE);
            // startView is deferred to UserInfoListener.onRequestSuccess, so if the fetch fails no
            // action listeners are attached.
            getSpiceManager().execute(new UserInfoRequest(userId, this), new UserInfoListener());
        } else {
            setUserData();

            startView();
        }
    }
    
    @Override
    protected void startView() {
        super.startView();

        // Listeners are attached here rather than in initItems because their handlers dereference
        // data, which is only ready at this point.
        reportUserAction();

        shalomAction();
        crushAction();
        oyVeAction();
    }

    @Override
    protected void setUserData() {
        // This static field can be null, which is why addHeaderInfo, controlVisibility and
        // setActive all test data first.
        data = SwipeFragmentProper.currentDisplayFeedUser;
    }
    
    @Override
    protected void initItems() {
        super.initItems();

        crush_image = (ImageView) findViewById(R.id.crush_image);
        ovey_image = (ImageView) findViewById(R.id.ovey_image);

        feed_distance_textview = (JTextView) findViewById(R.id.feed_distance);
        feed_activity = (JTextView) findViewById(R.id.feed_activity);
        distance_activity_container = (LinearLayout) findViewById(R.id.distance_activity_container);
        shalom_container = (FrameLayout) findViewById(R.id.shalom_container);

        JTextView sst = ((JTextView) findViewById(R.id.say_shalom_title));
        // Swaps only the first space for the platform line separator, so a title "A B C" shows as
        // "A" on one line and "B C" on the next.
        sst.setText(sst.getText().toString().replaceFirst(" ", System.getProperty("line.separator")));
    }
    
    @Override
    protected void addHeaderInfo() {
        super.addHeaderInfo();

        if (data != null) {
            // Ads get no distance text, and the container's visibility is left as it was.
            if (!data.isAd()) {

                distance_activity_container.setVisibility(View.VISIBLE);

                // The distance arrives as whole miles and is converted only when the user's unit
                // setting is metric.
                int distanceMiles = data.getDistanceInt();
                int strSuffixRes = R.string.Miles;
                double distance = (double) distanceMiles;

                // 1 selects kilometres
                if (AppUtils.getInstance().getUserMetricSystem(getApplicationContext()) == AppUtils.UNIT_METRIC) {
                    // For example 10 miles gives 16.09344 km, and 5 miles gives 8.0467 km, which
                    // the int cast below truncates to 8, not rounds.
                    distance = distance * 1.609344d;
                    strSuffixRes = R.string.Km;
                }

                feed_distance_textview.setVisibility(View.VISIBLE);
                // The text is the number, the unit string, then the MilesAway string, separated by
                // spaces.
                feed_distance_textview.setText(String.valueOf((int) distance) + " "
                        + getString(strSuffixRes) + " " + getString(R.string.MilesAway));
            }

        } else {
            // The container is hidden only when there is no data; for a non-ad it is shown above.
            distance_activity_container.setVisibility(View.GONE);
        }
    }

    @Override
    protected void createUi() {
        super.createUi();

        // Fills the last-active line once the base UI has been built.
        setActive();
    }

    private void checkUserInfoActions() {
        if (ChatScreen.sentShalomSucc && crush_image != null) {
            // When dataFrom is not 5 the static flag is cleared and a crush tap is replayed,
            // running the same swipe-limit check and decision path as a real tap; when it is 5 the
            // screen goes back and the flag stays set.
            if (dataFrom != 5) {
                ChatScreen.sentShalomSucc = false;
                crush_image.callOnClick();
            } else {
                onBackPressed();
            }
        }
    }

    @Override
    protected void controlVisibility() {
        if (data != null && !data.isAd()) {
            // The shalom container is shown only for non-ad data with dataFrom 4 or 5.
            if (dataFrom == 5 || dataFrom == 4) {
                shalom_container.setVisibility(View.VISIBLE);
            }

        }

        if (dataFrom == 4 || withSwipeControls) {

            crush_image.setVisibility(View.VISIBLE);
            ovey_image.setVisibility(View.VISIBLE);

            // INVISIBLE rather than GONE keeps the share button's space in the layout when sharing
            // is not allowed or data is null.
            btnShareProfile.setVisibility(data != null && data.isSharingAllowed() ? View.VISIBLE : View.INVISIBLE);
        }
    }
    
    private void crushAction() {
        crush_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the swipe-limit check returns true, the tap does nothing more here.
                boolean showSwipeLimitAlert = SwipeLimitControl.getInstance().isSwipeLimitActive(SwipeUserInfo.this, currentUser);
                if (showSwipeLimitAlert) return;
                
                // With swipe controls the decision is sent from this screen; otherwise, if online,
                // the crush field is set and the screen goes back.
                if (withSwipeControls) {
                    swipeAction(false);
                } else {
                    if (hasInternetConnection(false)) {
                        crush = true;
                        onBackPressed();
                    }
                }
            }
        });
    }
    
    private void oyVeAction() {
        ovey_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean showSwipeLimitAlert = SwipeLimitControl.getInstance().isSwipeLimitActive(SwipeUserInfo.this, currentUser);
                if (showSwipeLimitAlert) return;
                
                if (withSwipeControls) {
                    // Oy-vey passes isLeft true, which selects OY_VEY_REQUEST; crush passes false
                    // for CRUSH_REQUEST.
                    swipeAction(true);
                } else {
                    if (hasInternetConnection(false)) {
                        oyve = true;
                        onBackPressed();
                    }
                }
            }
        });
    }
    
    private void swipeAction(boolean isLeft) {
        final SpiceManager spiceManager = getSpiceManager();

        // Copies id, ad flag, name, message and picture URL from the current data into the
        // request.
        final DecisionRequest decisionRequest = new DecisionRequest(data.getObjectId()
                , data.isAd(), data.getDisplayName(), data.getMessage(), data.getProfile_pic_url()
                , isLeft ? DecisionRequest.OY_VEY_REQUEST : DecisionRequest.CRUSH_REQUEST, this);

        // The request key is built from the user's objectId, so decisions on the same user share
        // one key.
        spiceManager.execute(decisionRequest, "decision_feed_user_" + data.getObjectId(), -1L,
                new DecisionRequestListener((FeedUser) data));
    }
    
    public class DecisionRequestListener implements RequestListener<DecisionResponse> {

        /**
         * Captured when the request is sent and handed to processResponseFromDecision when the
         * reply arrives.
         */
        private FeedUser decidedOnUser;

        DecisionRequestListener(FeedUser decidedOn) {
            decidedOnUser    = decidedOn;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // The isFinishing checks keep these callbacks from working on an activity that is
            // already closing.
            if (!isFinishing()) {
                spiceException.printStackTrace();

            }
        }

        @Override
        public void onRequestSuccess(final DecisionResponse decisionResponse) {
            if (!isFinishing()) {
                // Only status "ok" is acted on; a null response or any other status leaves the
                // screen open with no message.
                if (decisionResponse != null && decisionResponse.getStatus().equals("ok")) {

                    // Passes the user and response to SwipeFragmentProper's static handler before
                    // closing this screen.
                    SwipeFragmentProper.processResponseFromDecision(SwipeUserInfo.this, decidedOnUser, decisionResponse);
                    finish();
                }

            }
        }
    }
    
    private void shalomAction() {
        shalom_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasInternetConnection(false)) {
                    // A null data goes down the crush path, so the else branch, which dereferences
                    // data, never sees null.
                    boolean isCrush = data == null
                            || data.isIs_loving();

                    if (isCrush) {
                        crush = true;
                        onBackPressed();

                    } else {
                        // An is_vip value of 1 opens chat straight away, with a MatchUser built
                        // from data, marked paid and with no match id; any other value opens
                        // ProfileVip.
                        if (currentUser.getIs_vip() == 1) {
                            MatchUser user = new MatchUser();
                            user.setUserId(data.getObjectId());
                            user.setIsPaid(1);
                            user.setMatchId(null);
                            user.setUserDisplayName(data.getDisplayName());
                            user.setUserProfilePicUrl(data.getProfile_pic_url());
                            user.setGender(data.getGender());
                            ChatScreen.openScreen(SwipeUserInfo.this, user, true);
                        } else {
                            Intent intent = new Intent(SwipeUserInfo.this, ProfileVip.class);
                            startActivity(intent);
                        }
                    }

                }
            }
        });
    }
    
    private void reportUserAction() {
        // The report button is made visible each time startView runs.
        flReportProfile.setVisibility(View.VISIBLE);
        
        flReportProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (hasInternetConnection(false)) {
                    AlertDialog.Builder template = new AlertDialog.Builder(v.getContext());

                    template.setTitle(getString(R.string.ReportTitle)).setItems(R.array.items_chat_report_reasons,
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // Looks the array up again and indexes it by which, so the chosen
                            // label's text is sent as the report reason.
                            String result = getResources().getStringArray(R.array.items_chat_report_reasons)[which];
                            executeReportRequest(result);
                        }
                    }).show();
                }
            }
        });
    }
    
    private void executeReportRequest(String result) {
        SpiceManager spiceManager = getSpiceManager();
        spiceManager.execute(new ReportChatRequest(data.getObjectId(), result, 1, this), new RequestListener<BasicStatusResponse>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                spiceException.printStackTrace();
                // Any failure shows the same generic report-error dialog.
                new AlertDialog.Builder(SwipeUserInfo.this)
                        .setMessage(R.string.ReportError)
                        .setNeutralButton(R.string.OK, null)
                        .show();
            }

            @Override
            public void onRequestSuccess(BasicStatusResponse basicResponse) {
                if (!isFinishing()) {
                    if (basicResponse != null && basicResponse.getStatus().equals("ok")) {

                        AlertDialog.Builder alert = new AlertDialog.Builder(SwipeUserInfo.this);

                        // The ReportResponse string is formatted with the reported user's display
                        // name.
                        alert.setMessage(String.format(getString(R.string.ReportResponse), data.getDisplayName()))
                                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        AlertDialog alertDialog = alert.create();
                        alertDialog.setCanceledOnTouchOutside(false);
                        // With cancel and outside touches turned off, the OK button is the only
                        // way to close this dialog.
                        alertDialog.setCancelable(false);
                        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                        alertDialog.show();
                    } else {
                        new AlertDialog.Builder(SwipeUserInfo.this)
                                .setMessage(R.string.ReportError)
                                .setNeutralButton(R.string.OK, null)
                                .show();
                    }
                }
            }
        });
    }
    
    /**
     * Replaces data with the fetched payload and only then runs startView, so the listeners see
     * the server copy.
     */
    public class UserInfoListener implements RequestListener<UserResponse> {
        @Override
        public void onRequestFailure(SpiceException spiceException) {
            if (!isFinishing()) {
                spiceException.printStackTrace();
                progressbar_frame.setVisibility(View.GONE);
            }
        }

        @Override
        public void onRequestSuccess(final UserResponse response) {
            if (!isFinishing()) {
                progressbar_frame.setVisibility(View.GONE);

                // A non-ok status or a missing payload hides the progress frame but starts no
                // view.
                if (response != null && response.getStatus().equals("ok") && response.getPayload() != null) {
                    data = response.getPayload();

                    startView();
                }
            }
        }
    }
    
    private void setActive() {
        // Text is built only when both the value and its unit are present; otherwise it is cleared
        // below.
        if (data != null && !TextUtils.isEmpty(data.getLast_active()) && !TextUtils.isEmpty(data.getLast_active_unit_type())) {

            // Stays 0 for an unknown unit, which puts an empty string in the unit slot; the unit
            // strings are distinct, so at most one branch sets it.
            int measureUnit = 0;

            if (data.getLast_active_unit_type().equals("minute")) { // Minute
                measureUnit = R.string.Minute;
            }
            if (data.getLast_active_unit_type().equals("minutes")) { // Minutes
                measureUnit = R.string.Minutes;
            }
            if (data.getLast_active_unit_type().equals("hour")) { // Hour
                measureUnit = R.string.Hour;
            }
            if (data.getLast_active_unit_type().equals("hours")) { // Hours
                measureUnit = R.string.Hours;
            }
            if (data.getLast_active_unit_type().equals("day")) { // Day
                measureUnit = R.string.Day;
            }
            if (data.getLast_active_unit_type().equals("days")) { // Days
                measureUnit = R.string.Days;
            }
            if (data.getLast_active_unit_type().equals("month")) { // Month
                measureUnit = R.string.Month;
            }
            if (data.getLast_active_unit_type().equals("months")) { // Months
                measureUnit = R.string.Months;
            }
            if (data.getLast_active_unit_type().equals("year")) { // Year
                measureUnit = R.string.Year;
            }
            if (data.getLast_active_unit_type().equals("years")) { // Years
                measureUnit = R.string.Years;
            }
            
            // The format receives Active, the value, the unit label and Ago in that order; for
            // example "3" with "hours" passes Active, 3, the Hours string and Ago.
            String value = String.format(getString(R.string.ProfileUserActive), getString(R.string.Active)
                    , data.getLast_active(), measureUnit > 0 ? getString(measureUnit) : "", getString(R.string.Ago));
            feed_activity.setText(value);
            
        } else {
            // Cleared so a stale value is not left showing.
            feed_activity.setText("");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
