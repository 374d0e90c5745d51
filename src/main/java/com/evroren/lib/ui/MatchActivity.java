/*
 * Shows a match-confirmation screen for a user passed in the launching intent as JSON. openScreen
 * packs that user and two flags into extras, but only when a context is given and the connection
 * check passes. onCreate decodes the extras, sets the message text, and wires three taps: return
 * to the main screen, open chat, or open the matched user's profile. Each onStart calls
 * fetchMatchData, which either loads both avatars straight from the passed user or, when
 * execute_request is set, clears cached UserResponse data and fetches fresh user info. The
 * listener for that request then updates the name, message and images.
 */
package com.evroren.lib.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evroren.lib.BaseActivity;
import com.evroren.lib.font.TypefaceCache;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.match.MatchUser;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.model.user.UserResponse;
import com.evroren.lib.net.UserInfoRequest;
import com.evroren.lib.ui.chat.ChatScreen;
import com.evroren.lib.ui.views.JTextView;
import com.evroren.lib.utils.connection.AppConnection;
import com.evroren.lib.utils.gson.AppGson;
import com.evroren.lib.utils.image.AppLoadImage;
import com.velrotor.ui.R;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

/**
 * Mazel tov screen.
 * */
public class MatchActivity extends BaseActivity {

    /**
     * Decoded from the EXTRA_MATCH_USER JSON; while it is null, the message text, the profile tap
     * and all fetching are skipped.
     */
    private MatchUser matchUser;
    private JTextView crushedTextView;
    /**
     * True makes onStart fetch fresh user info instead of using matchUser's own picture URL and
     * gender; defaults to false when the extra is absent.
     */
    private boolean executeRequest;
    private ImageView userImageView, crushImageView;
    /**
     * Created once in setupItems and reused for every request fetchMatchData starts, including
     * repeats on later onStart calls.
     */
    private UserInfoRequestListener mListener;

    /**
     * Open screen.
     * */
    public static void openScreen(@Nullable Context activity, @Nullable MatchUser matchUser,
                                  boolean executeRequest,
                                  boolean loversFromShalomButton){
        // A null context or a failed connection check makes this a silent no-op: no screen opens
        // and nothing is reported to the caller.
        if(activity != null) {
            if (AppConnection.hasConnection(false)) {
                Intent intent = new Intent(activity, MatchActivity.class);
                // NEW_TASK lets a non-Activity Context start this screen; EXCLUDE_FROM_RECENTS
                // keeps it out of the recent-apps list.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                // The user travels as a JSON string and is decoded back in getBundleExtra with the
                // same AppGson singleton.
                intent.putExtra("EXTRA_MATCH_USER", AppGson.getInstance().objectToJson(matchUser));
                intent.putExtra("execute_request", executeRequest);
                intent.putExtra("lovers_from_shalom_btn", loversFromShalomButton);
                activity.startActivity(intent);
            }
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mazel_tov);
        // Must run before setupItems, which reads matchUser to build the message text.
        getBundleExtra();
        setupItems();

        FrameLayout backToScrollButton = (FrameLayout)findViewById(R.id.activity_mazeltov_back_to_scroll_button);
        backToScrollButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MatchActivity.this, MainVelroTorActivity.class);
                // CLEAR_TOP drops any activities above an existing MainVelroTorActivity in the task.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        FrameLayout sendMessageButton = (FrameLayout)findViewById(R.id.activity_mazeltov_send_message_button);
        sendMessageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores matchUser as the current crush user in SettingManager before the chat
                // screen opens.
                com.evroren.lib.manager.SettingManager.getInstance().setCurrentCrushUser(matchUser);
                ChatScreen.openScreen(MatchActivity.this, matchUser, false);
                finish();
            }
        });

        // Both image views must be bound before onStart, because fetchMatchData loads avatars into
        // them.
        userImageView = (ImageView)findViewById(R.id.activity_mazeltov_crushes_you_imageview);
        crushImageView = (ImageView)findViewById(R.id.activity_mazeltov_crushes_crush_imageview);
        goUserProfile();
    }

    /**
     * Override on start.
     * */
    @Override protected void onStart() {
        super.onStart();
        // Runs on every start, so coming back to this screen reloads the images and, with
        // execute_request, repeats the network fetch.
        fetchMatchData();
    }

    /**
     * Get intent extra data.
     * */
    private void getBundleExtra() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String matchUserJson = extras.getString("EXTRA_MATCH_USER");
            matchUser = AppGson.getInstance().getGson().fromJson(matchUserJson, MatchUser.class);
            // Only execute_request is kept in a field; lovers_from_shalom_btn is read from the
            // intent again wherever a message is built.
            executeRequest = extras.getBoolean("execute_request", false);
        }
    }

    /**
     * Setup items.
     * */
    private void setupItems() {
        mListener = new UserInfoRequestListener();

        JTextView jTextView = (JTextView) findViewById(R.id.mazel_tov_textview);
        jTextView.setTypeface(TypefaceCache.get(getAssets(), "ImpregnablePU.ttf"));

        crushedTextView = (JTextView)findViewById(R.id.activity_mazeltov_crushed_textview);
        if (matchUser != null) {
            // This flag picks which string resource is used; both are format patterns filled with
            // the display name.
            boolean loversFromShalomButton = getIntent().getBooleanExtra("lovers_from_shalom_btn", false);
            if (loversFromShalomButton) {
                String crushedMessage = String.format(getResources().getString(R.string.ShalomMazelTov), matchUser.getUserDisplayName());
                crushedTextView.setText(crushedMessage);
            } else {
                String crushedMessage = String.format(getResources().getString(R.string.MatchMessage), matchUser.getUserDisplayName());
                crushedTextView.setText(crushedMessage);
            }
        }
    }

    /**
     * Go to profile screen.
     * */
    private void goUserProfile() {
        crushImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the user id is handed to the profile screen, and this screen finishes after
                // the fade transition is set.
                if (matchUser != null) {
                    Intent intent = new Intent(MatchActivity.this, SwipeUserInfo.class);
                    intent.putExtra("user_id", matchUser.getUserId());
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    finish();
                }
            }
        });
    }

    private void fetchMatchData() {
        if (matchUser != null) {
            if (executeRequest) {
                // Dropping cached UserResponse data keeps the request from answering with an
                // earlier stored result.
                getSpiceManager().removeDataFromCache(UserResponse.class);
                // The result goes to mListener, which writes the name, message and images.
                getSpiceManager().execute(new UserInfoRequest(matchUser.getUserId(), this), mListener);
            } else {
                loadImages(matchUser.getUserProfilePicUrl(), matchUser.getGender());
            }
        }
    }

    /**
     * Load the current user's and the matched user's images.
     * */
    private void loadImages(final String crushedUserImageUrl, String gender) {
        // The left image always shows the signed-in user from SettingManager; the right one shows
        // the match.
        CurrentUser currentUser = SettingManager.getInstance().getCurrentUser();
        AppLoadImage.getInstance().loadImageWithGender(currentUser.getProfile_pic_url(), currentUser.getGender(), userImageView, true);
        AppLoadImage.getInstance().loadImageWithGender(crushedUserImageUrl, gender, crushImageView, true);
    }

    /**
     * Callbacks update this activity's views and matchUser, so each one first checks that the
     * screen is not finishing.
     */
    class UserInfoRequestListener implements RequestListener<UserResponse> {

        @Override public void onRequestFailure(SpiceException spiceException) {
            if (!isFinishing()) {
                spiceException.printStackTrace();
                // On failure, falls back to the picture URL and gender that came in the intent.
                loadImages(matchUser.getUserProfilePicUrl(), matchUser.getGender());
            }
        }

        @Override public void onRequestSuccess(UserResponse userResponse) {
            if (!isFinishing()) {
                // Only a status of "OK" (in any letter case) changes the screen; any other
                // response leaves the text from setupItems and loads no images.
                if (userResponse != null && userResponse.getStatus().equalsIgnoreCase("OK")) {
                    String displayName = userResponse.getPayload().getDisplayName();
                    // Writing the fetched name back into matchUser means the chat screen opened
                    // later receives it.
                    matchUser.setUserDisplayName(displayName);
                    // Uses the same message format as setupItems, based on the lovers_from_shalom_btn
                    // flag.
                    boolean loversFromShalomButton = getIntent().getBooleanExtra("lovers_from_shalom_btn", false);
                    int messageRes = loversFromShalomButton ? R.string.ShalomMazelTov : R.string.MatchMessage;
                    crushedTextView.setText(String.format(getResources().getString(messageRes), displayName));
                    loadImages(userResponse.getPayload().getProfile_pic_url(), userResponse.getPayload().getGender());
                }
            }
        }
    }
}
