/*
 * Runs the app's main screen: a content area that switches between a locating screen, a swipe feed
 * and other fragments, with a left navigation menu and a right inbox menu inside a sliding menu.
 * On resume it checks unread-message state and registers a receiver for "ICON_INTENT" broadcasts.
 * It then replays a postponed message as such a broadcast, and the receiver updates the action-bar
 * icon and rebroadcasts "reloadCrushList". While the location is not marked refreshed,
 * onPostResume starts a polling loop through getLocation, checkLocation and the LocationListener
 * callbacks. Once a fix or a stored fallback is found, onLocationSuccessful saves it and opens the
 * swipe feed four seconds later if the screen is still visible. Content changes go through
 * changeContentData and changeContentFragment, which keep the title, the right action button and
 * the stored feed type in step.
 */
package com.evroren.lib.ui;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.evroren.lib.BaseActivity;
import com.evroren.lib.constants.FeedTypes;
import com.evroren.lib.manager.PersistentData;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.model.user.CurrentUserResponse;
import com.evroren.lib.net.VelroTorUpdateUserRequestProcessor;
import com.evroren.lib.services.notifications.GcmCenter;
import com.evroren.lib.ui.fragments.InboxFragment;
import com.evroren.lib.ui.fragments.LocatingFragment;
import com.evroren.lib.ui.fragments.NavigationFragment;
import com.evroren.lib.ui.fragments.SettingsFragment;
import com.evroren.lib.ui.fragments.SwipeFragmentProper;
import com.evroren.lib.ui.fragments.UserProfileEditFragment;
import com.evroren.lib.ui.views.JTextView;
import com.evroren.lib.utils.AppUtils;
import com.evroren.lib.utils.Log;
import com.evroren.lib.utils.RateApp;
import com.velrotor.ui.R;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main activity hosting the feed content and the sliding menus
 */
public class MainVelroTorActivity extends BaseActivity implements
        ContentChanger, LocationListener {
    /**
     * Time Waiting for Locating the User
     */
    private int WAITING_TIME = 2000;

    /**
     * Checked Time when searching the user location
     */
    private int TOTAL_TIME = 0;

    /**
     * Checking if the Location Searching exceeds the allotted time
     */
    private int TOTAL_WAITING_TIME = 6000;

    /**
     * Maximum of retry to attempt on checking the location source
     */
    private int MAX_RETRIES = 3;

    /**
     * Request code passed to ActivityCompat.requestPermissions in checkPermission and matched
     * again in onRequestPermissionsResult; any other code reaching that callback is ignored.
     */
    private static final int PERMISSION_REQUEST_LOCATION = 255;

    /**
     * Static, so one value is shared by every instance of this activity; the annotation only
     * silences the lint warning about a static field holding a view.
     */
    @SuppressLint("StaticFieldLeak")
    public static Button editButton;

    /**
     * Listener when a Notification Icon(header) has been tapped
     */
    public static class OnNotificationCloseListener implements
            View.OnClickListener {

        /**
         * Main Activity
         */
        private MainVelroTorActivity activity;

        /**
         * Listener when a Notification Icon(header) has been tapped
         */
        OnNotificationCloseListener(final MainVelroTorActivity act) {
            // Kept so onClick can open this activity's right menu and send the broadcast through
            // it.
            this.activity = act;
        }

        /**
         * Proceed to Crush List Paid if a shalom icon header has been tapped.
         *
         * @param v tapped view
         */
        @Override
        public void onClick(final View v) {
            // Opens the inbox menu first, then broadcasts "reloadCrushList" with extras naming the
            // paid tab, the reload mode and the paid-message type, so the list shown in that menu
            // can reload its paid entries.
            activity.expandRightMenu(v);

            final Intent intent = new Intent("reloadCrushList");
            intent.putExtra("tab", "tabShalom");
            intent.putExtra("reloadCrushList", "reload_paid");
            intent.putExtra("type", "new_paid_message");
            activity.sendBroadcast(intent);
        }
    }

    /**
     * GCM Notification icon Bar header
     */
    public FrameLayout containerNotifyBar;

    /**
     * Current Content Fragment
     */
    private Fragment mCurrentContentFragment;

    /**
     * Inbox Fragment
     */
    private InboxFragment mInboxFragment;

    /**
     * The Loaded User
     */
    private CurrentUser currentUser;

    /**
     * Right icon button in the action bar
     */
    private RelativeLayout mRightActionButton;

    /**
     * Settings Go to Feed button from settings
     */
    private FrameLayout flGotoFeedFromSettings;

    /**
     * VelroTor logo image
     */
    private ImageView imgMainLogo;

    /**
     * Main content JTextView
     */
    private JTextView txtMainHeader;

    /**
     * The location manager used to locate the user
     */
    private LocationManager locationManager;

    /**
     * Current Location of the user
     */
    private Location mCurrentLocation;

    /**
     * Current notification id
     */
    private int currentNotificationId = -1;

    /**
     * Dialog Box for GPS service
     */
    private AlertDialog alert;

    /**
     * Checker if the location has the user location
     */
    private boolean hasLocation = false;

    /**
     * Number of retries done in searching for the user's location
     */
    private int noRetries = 0;

    /**
     * This would schedule searching of location
     */
    private Handler locationHandler = new Handler();

    /**
     * Runnable function to process the location
     */
    private Runnable locationRunnable = new Runnable()
    {
        // Posted by getLocation with a WAITING_TIME delay to run the next location poll; onPause
        // and onDestroy remove it so no poll is left pending after the activity goes to the
        // background.
        @Override
        public void run()
        {
            // Re-enters the polling ladder; TOTAL_TIME and noRetries carry the state between runs.
            getLocation();
        }
    };

    /**
     * GCM Broadcast receiver
     */
    public BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            // The flag is set before changeRightActionButton runs below, so the rebuilt button
            // includes the new-message badge.
            SettingManager.getInstance().setHasNewMessages(true);
            // receiving the notification id
            currentNotificationId = intent.getIntExtra(
                    "com.evroren.lib.notificationId", -1);
            // Both extras can be null when the sender left them out; they are stored and forwarded
            // unchanged.
            final String userID = intent.getStringExtra("user_id");
            final String strMessage = intent.getStringExtra("alert");

            // The extras decide the list: paid messages go to the shalom unread list, others to
            // the crush unread list, and onResume later reads both through getRecent to decide
            // whether the flag can be cleared.
            final boolean isPaidMessage = AppUtils.getInstance()
                    .isTypeNewPaidMessage(intent.getExtras());
            if (isPaidMessage) {
                PersistentData.getInstance().unreadShalomsList
                        .addNewMessageCrushIdList(userID, strMessage);
            } else {
                PersistentData.getInstance().unreadCrushesList
                        .addNewMessageCrushIdList(userID, strMessage);
            }
            // Rebuilds the right button around this notification id, so tapping it later cancels
            // that system notification.
            changeRightActionButton(currentNotificationId);

            // reload crush list
            final Intent i = new Intent("reloadCrushList");
            // requireNonNull throws NullPointerException when the broadcast carries no extras at
            // all; otherwise the original "type" is forwarded so the reload can tell which kind of
            // message arrived.
            i.putExtra("type", Objects.requireNonNull(intent.getExtras()).getString("type"));
            i.putExtra("alert", strMessage);

            // Sent through the receiving context, which is this activity while the receiver is
            // registered between onResume and onPause.
            context.sendBroadcast(i);
        }
    };

    /**
     * Check if Activity is being in visible state
     */
    private boolean isMainActivityVisible = false;

    /**
     * Opens the swipe fragment once the location has been found
     */
    private Runnable rOpenSwipeFragmentOnLocationSuccess = new Runnable() {
        // Runs four seconds after a location is found, from onLocationSuccessful.
        @Override
        public void run() {
            // onPause already removes this callback, and this check is a second guard: if the
            // activity is not in the foreground, the feed is not opened and the locating screen
            // stays until the next resume.
            if (!isMainActivityVisible) {
                return;
            }

            openSwipeFragment();
        }
    };

    /**
     * Handler for the main thread
     */
    private Handler mainThreadHandler = new Handler();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before setupItems and the findViewById calls below look up
        // views.
        setContentView(R.layout.activity_main);
        // init GCM
        GcmCenter.getInstance().initGCM(this);

        // No stored user means no session: log out, finish and return before any view, fragment or
        // location setup, so the rest of onCreate never runs without a user and locationManager
        // stays null.
        if (SettingManager.getInstance().getCurrentUser() == null) {
            logout(true);
            finish();
            return;
        }

        // set the items
        setupItems();
        // setup navigation view
        slidingMenuSetup();

        // used to check if the activity is ran for the first time
        final Bundle b = getIntent().getExtras();

        // Must be assigned before the content switch and changeRightActionButton further down,
        // which both rebuild the views inside this layout.
        mRightActionButton = (RelativeLayout) findViewById(R.id.right_action_button);

        // The two panes get their layouts before the fragments below are placed into
        // R.id.left_menu_content and R.id.right_menu_content.
        menu.setMenu(R.layout.left_menu_content);
        menu.setSecondaryMenu(R.layout.right_menu_content);

        // Closing a menu triggers no action.
        menu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
            @Override
            public void onClosed() {
            }
        });

        // Opening the right (inbox) menu hides the notification header bar, since the inbox itself
        // now shows the new messages.
        menu.setSecondaryOnOpenListner(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {
                switchToFragmentNotificationsBar();
            }
        });

        // set the right menu fragment
        mInboxFragment = new InboxFragment();
        // The inbox fragment is kept in a field because the right action button's click listener
        // calls its refresh methods.
        getFragmentManager().beginTransaction()
                .replace(R.id.right_menu_content, mInboxFragment).commit();

        // set the left menu fragment
        final NavigationFragment navigationFragment = new NavigationFragment();
        getFragmentManager().beginTransaction()
                .replace(R.id.left_menu_content, navigationFragment).commit();

        // show the content fragment
        if (!PersistentData.getInstance().isLocationRefreshed()) {
            mCurrentContentFragment = new LocatingFragment();
            // executePendingTransactions commits at once, so the LocatingFragment is attached and
            // stored before onPostResume tests mCurrentContentFragment against it.
            getFragmentManager().beginTransaction()
                    .replace(R.id.main_activity_content, mCurrentContentFragment).commit();
            getFragmentManager().executePendingTransactions();
        } else {
            // When the location is already refreshed, the last stored feed type is restored; -1
            // means none was stored, so the scroll feed is the default.
            final int userType = SettingManager.getInstance().getCurrentFeedUsersType();
            if (userType != -1) {
                changeContentData(SettingManager.getInstance().getCurrentFeedUsersType());
            } else {
                changeContentData(FeedTypes.FEED_TYPE_SCROLL);
            }
        }

        // update the right action button if custom fragment
        changeRightActionButton(currentNotificationId);
        // open the paid crush list from the notification bar
        goCrushListPaid();

        // if existing previously, then don't conduct the tutorial screen
        if (b != null) {
            // The tutorial opens only when the launch intent carries user_is_new set to true; a
            // missing extra counts as false.
            if (b.getBoolean("user_is_new", false)) {
                startActivity(new Intent(this, TutorialActivity.class));
            }
        }

        // Assigned last in onCreate; getLocation and checkPermission run later, from onPostResume,
        // once this is set.
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Only on Lollipop or later with a soft navigation bar: each pane gets bottom padding
        // equal to the bar's height so its content is not drawn under the bar, and any failure
        // here is only logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && AppUtils.getInstance().
                hasSoftNavigationBar(this)) {
            try {
                // keep the menus and content above the soft navigation bar
                menu.getMenu().setPadding(0, 0, 0, AppUtils.getInstance().getSoftNavigationBarHeight(this));
                menu.getSecondaryMenu().setPadding(0, 0, 0, AppUtils.getInstance().getSoftNavigationBarHeight(this));
                menu.getContent().setPadding(0, 0, 0, AppUtils.getInstance().getSoftNavigationBarHeight(this));
            } catch (Exception e) {
                Log.e(e.getMessage());
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The Branch session starts only when a user is stored, matching the early return in
        // onCreate; the link data comes from the current intent, which onNewIntent keeps up to
        // date.
        if (SettingManager.getInstance().getCurrentUser() != null) {
            final Branch branch = Branch.getInstance();
            branch.initSession(new Branch.BranchReferralInitListener() {
                @Override
                public void onInitFinished(final JSONObject referringParams, final BranchError error) {
                    // On success the "$object_id" link parameter is opened as a user profile with
                    // swipe controls; when the key is absent, getString throws JSONException and
                    // nothing opens, so a launch without that parameter just shows the main
                    // screen.
                    if (error == null) {
                        try {
                            final String userId = referringParams.getString("$object_id");
                            final Intent userProfileIntent = new Intent(MainVelroTorActivity.this, SwipeUserInfo.class);
                            userProfileIntent.putExtra("user_id", userId);
                            userProfileIntent.putExtra("with_swipe_controls", true);
                            startActivity(userProfileIntent);
                        } catch (final JSONException e) {
                            // Do nothing
                        }
                    }
                }
            }, getIntent().getData(), this);
        }
    }

    @Override
    public void onNewIntent(final Intent intent) {
        // Replacing the stored intent lets the next onStart pass the newest intent's data to
        // Branch when this activity is reused.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Read by rOpenSwipeFragmentOnLocationSuccess to decide whether the delayed feed opening
        // may still run.
        isMainActivityVisible = true;
        // make sure user profile is loaded
        currentUser = SettingManager.getInstance().getCurrentUser();

        // check if user has no messages
        final Map.Entry<String, String> recentMsg = PersistentData.getInstance().unreadCrushesList
                .getRecent();
        final Map.Entry<String, String> recentPaidMsg = PersistentData.getInstance().unreadShalomsList
                .getRecent();
        // The new-message flag is cleared only when both unread lists have no recent entry; -1
        // tells changeRightActionButton there is no notification to cancel.
        if ((recentMsg == null) && (recentPaidMsg == null)) {
            SettingManager.getInstance().setHasNewMessages(false);
            changeRightActionButton(-1);
        }

        // register the receiver
        registerReceiver(mMessageReceiver, new IntentFilter(
                "ICON_INTENT"));

        // At most one postponed message is replayed: the paid one when the inbox shows paid
        // crushes, otherwise the regular one. It is sent after registerReceiver so
        // mMessageReceiver receives it.
        final Pair<String, String> postponedCrushMessage =
                PersistentData.getInstance().getPostponedCrushMessage();
        final Pair<String, String> postponedShalomMessage =
                PersistentData.getInstance().getPostponedShalomMessage();

        // Example: the inbox is on paid crushes but only a regular message is postponed; the first
        // test fails and the else branch replays the regular message as "new_message".
        if (InboxFragment.typeCrush == InboxFragment.PAID_CRUSHES && postponedShalomMessage != null) {
            final Intent i = new Intent("ICON_INTENT");
            i.putExtra("user_id", postponedShalomMessage.first);
            i.putExtra("alert", postponedShalomMessage.second);
            i.putExtra("type", "new_paid_message");
            sendBroadcast(i);
        } else if (postponedCrushMessage != null) {
            final Intent i = new Intent("ICON_INTENT");
            i.putExtra("user_id", postponedCrushMessage.first);
            i.putExtra("alert", postponedCrushMessage.second);
            i.putExtra("type", "new_message");
            sendBroadcast(i);
        }

        // Both postponed messages are cleared on every resume, whether or not one was replayed, so
        // an unreplayed one is not kept.
        PersistentData.getInstance().setPostponedMessage(null, null);
        PersistentData.getInstance().setPostponedPaidMessage(null, null);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pending callbacks are removed along with the visible flag; onPostResume starts the
        // polling again on return if the location is still not refreshed.
        isMainActivityVisible = false;
        mainThreadHandler.removeCallbacks(rOpenSwipeFragmentOnLocationSuccess);
        locationHandler.removeCallbacks(locationRunnable);
        // try to unregister the receiver
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the exception is swallowed.
            unregisterReceiver(mMessageReceiver);
        } catch (final Exception e) {
            // receiver was not registered
        }
    }

    /**
     * Set the needed buttons and other items
     */
    private void setupItems() {
        // This container's tag holds a Boolean visibility flag, which
        // switchToFragmentNotificationsBar reads.
        containerNotifyBar = (FrameLayout) findViewById(R.id.container_notif_bar);

        imgMainLogo = (ImageView) findViewById(R.id.main_velrotor_logo);
        txtMainHeader = (JTextView) findViewById(R.id.main_velrotor_title);

        flGotoFeedFromSettings = (FrameLayout) findViewById(
                R.id.flGotoFeedFromSettings);
        // The "go to feed" button shown while Settings is open switches back to the scroll feed.
        flGotoFeedFromSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                changeContentData(FeedTypes.FEED_TYPE_SCROLL);
            }
        });
    }

    /**
     * Hide the notification bar header if it is showing
     */
    public void switchToFragmentNotificationsBar() {
        final Object containerCrushBarTag = containerNotifyBar.getTag();
        // Only a tag equal to TRUE hides the bar and resets the tag to FALSE; a null or FALSE tag
        // leaves it untouched.
        if (containerCrushBarTag != null && (Boolean) containerCrushBarTag) {
            containerNotifyBar.setVisibility(View.GONE);
            containerNotifyBar.setTag(Boolean.FALSE);
        }
    }

    @Override
    public void changeContentFragment(final Fragment newFrag,
                                      final int newContentData) {
        // change to the newFrag
        getFragmentManager().beginTransaction()
                .replace(R.id.main_activity_content, newFrag).commit();

        // The fragment is stored as soon as the transaction is queued; commit runs later, so
        // callers that need it attached (changeContentData) call executePendingTransactions.
        mCurrentContentFragment = newFrag;

        // The profile edit fragment keeps the right button as it is; every other fragment gets the
        // default button or, for Settings, the "go to feed" button.
        if (!(newFrag instanceof UserProfileEditFragment)) {
            changeRightActionButton(currentNotificationId);
        }

        changeTitleOfMainWindow(newContentData);
        // Closes whichever menu is open, with animation, so the new content is visible.
        menu.showContent(true);
    }

    @Override
    public void changeContentData(final int newContentData) {
        // exceptional case when location is not yet refreshed on the first time
        // entering the app
        if (newContentData == FeedTypes.FEED_TYPE_SCROLL && !PersistentData.getInstance().isLocationRefreshed()) {
            // open locating fragment
            if (!(mCurrentContentFragment instanceof LocatingFragment)) {
                mCurrentContentFragment = new LocatingFragment();
            }

            changeContentFragment(mCurrentContentFragment, newContentData);
        } else {
            // A new SwipeFragmentProper is created only when the current content is something
            // else; when it is already the swipe fragment, only the title changes and the fragment
            // is reused.
            if (!(mCurrentContentFragment instanceof SwipeFragmentProper)) {
                // only change if previous fragment is not of type
                // swipe fragment
                changeContentFragment(new SwipeFragmentProper(), newContentData);
            } else {
                changeTitleOfMainWindow(newContentData);
            }
        }

        // do not change the VelroTorLists when resuming back this activity
        // unnecessarily

        if (SettingManager.getInstance().getCurrentFeedUsersType() != newContentData) {
            // The cached feed users are dropped only when the feed type changes, so returning to
            // the same type keeps the loaded list, and the new type is stored for the next launch.
            PersistentData.setCurrentFeedUsers(null); // resets the feed of users
            SettingManager.getInstance().setCurrentFeedUsersType(
                    newContentData); // update the new list type to be
            // retrieved
        }

        // Forces the queued replace to run now, so a new SwipeFragmentProper is attached before
        // setCurrentScrollFeedType is called on it.
        getFragmentManager().executePendingTransactions();

        if (mCurrentContentFragment instanceof SwipeFragmentProper) {
            ((SwipeFragmentProper) mCurrentContentFragment)
                    .setCurrentScrollFeedType(newContentData);
        }

        menu.showContent(true);
    }

    /**
     * Change title of the main content
     *
     * @param newContentData update the title of the main screen (only for custom
     *                       types)
     */
    private void changeTitleOfMainWindow(final int newContentData) {
        // Titles are taken from the navigation menu string array, indexed by NavigationFragment's
        // item constants.
        final ArrayList<String> listNavigationMenuItems =
                new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.navigation_menu_items_new)));

        // The crushes and oy-vey feeds and the settings screen show a text title and hide the
        // logo; any other content data shows the logo and hides the title.
        switch (newContentData) {
            case FeedTypes.FEED_TYPE_OYVEY:
            case FeedTypes.FEED_TYPE_CRUSHES:
                imgMainLogo.setVisibility(View.GONE);
                final int navMenuIndex =
                        (newContentData == FeedTypes.FEED_TYPE_CRUSHES) ? NavigationFragment.ITEM_CRUSHES : NavigationFragment.ITEM_OYVEY;
                String titleText =
                        listNavigationMenuItems.get(navMenuIndex);
                // Case-insensitive plural tweaks: a label "Oy Vey" becomes "Oy Veys", and a label
                // "Nah" or "No" becomes "Nah's" or "No's".
                if (titleText.equalsIgnoreCase("OY VEY")) {
                    titleText += "s";
                }
                if (titleText.equalsIgnoreCase("NAH") || titleText.equalsIgnoreCase("NO")) {
                    titleText += "'s";
                }
                txtMainHeader.setText(titleText);
                txtMainHeader.setVisibility(View.VISIBLE);
                break;
            case FeedTypes.FEED_TYPE_SETTINGS:
                imgMainLogo.setVisibility(View.GONE);
                txtMainHeader.setText(listNavigationMenuItems.get(NavigationFragment.ITEM_SETTINGS));
                txtMainHeader.setVisibility(View.VISIBLE);
                break;
            default: // Show the velrotor logo in this case
                imgMainLogo.setVisibility(View.VISIBLE);
                txtMainHeader.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the first grant result is checked, and an empty array (request interrupted) does
        // nothing. checkLocation's return value is not used here, because the next poll in
        // getLocation calls it again.
        if (requestCode == PERMISSION_REQUEST_LOCATION) {
            // Received permission result for our request
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkLocation();
            }
        }
    }

    /**
     * Change the icons of the notification button in the action bar
     *
     * @param notificationId unread notification id if applicable,. else -1
     */
    public void changeRightActionButton(final int notificationId) {
        // While Settings is the content, the right button is emptied and only the "go to feed"
        // button is shown.
        if ((mCurrentContentFragment != null) && (mCurrentContentFragment instanceof SettingsFragment)) {
            mRightActionButton.removeAllViews();
            flGotoFeedFromSettings.setVisibility(View.VISIBLE);
            return;
        }

        // The default button is rebuilt first; the badge below is added after it, so it sits on
        // top in the same top-right corner.
        initDefaultRightButton(notificationId);
        flGotoFeedFromSettings.setVisibility(View.GONE);

        final boolean hasNewMessages = SettingManager.getInstance().getHasNewMessages();
        if (hasNewMessages) {
            final ImageView messageIcon = new ImageView(this);
            messageIcon.setImageResource(R.drawable.ic_new_message);
            final RelativeLayout.LayoutParams mesIconParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mesIconParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            mesIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            messageIcon.setLayoutParams(mesIconParams);
            messageIcon.setClickable(false);
            mRightActionButton.addView(messageIcon);
        }
    }

    /**
     * Apply listener to the icon crush list to expand crush right menu
     *
     * @param notificationId current unread menu id
     */
    public void initDefaultRightButton(final int notificationId) {
        // removeAllViews clears the old icon and any old badge, and the click listener is replaced
        // on each call so it holds the latest notificationId.
        mRightActionButton.removeAllViews();
        final ImageView rightButton = new ImageView(this);
        rightButton.setId(R.id.btn_notification_message_icon);
        rightButton.setImageResource(R.drawable.crushes_menu_icon);

        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        // Converts 3 dp to pixels: at density 2.0 the margins are 6 px, at 1.5 they are 4 px,
        // because the cast truncates 4.5.
        final float density = this.getResources().getDisplayMetrics().density;
        int dp = 3;

        int topMarginInDp = (int) (dp * density);
        int rightMarginInDp = (int) (dp * density);

        params.setMargins(0, topMarginInDp, rightMarginInDp, 0);

        rightButton.setLayoutParams(params);
        // Not clickable, so taps reach the container's listener set below.
        rightButton.setClickable(false);

        mRightActionButton.addView(rightButton);

        // set also the click listener
        mRightActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                expandRightMenu(v);
                // The static inbox tab decides what is refreshed: only crushes on the CRUSHES tab,
                // both kinds otherwise.
                if (InboxFragment.typeCrush == InboxFragment.CRUSHES) {
                    mInboxFragment.refreshCrush();
                } else {
                    mInboxFragment.refreshBothTypeCrushes();
                }

                final boolean hasNewMessages = SettingManager.getInstance().getHasNewMessages();
                // The system notification is cancelled only when new messages are flagged and a
                // real id (not -1) was captured.
                if (hasNewMessages && (notificationId != -1)) {
                    final NotificationManager nm = (NotificationManager) getSystemService(
                            Context.NOTIFICATION_SERVICE);
                    nm.cancel(notificationId);
                }

                checkShowVipPopupOrReferral(2);
            }
        });
    }

    /**
     * Open Crush Paid List from the Notification Bar Header
     */
    private void goCrushListPaid() {
        // A tap on the header bar opens the right menu and broadcasts a reload of the paid list,
        // through OnNotificationCloseListener.
        containerNotifyBar.setOnClickListener(new OnNotificationCloseListener(
                this));
    }

    @Override
    public void onBackPressed() {
        Log.d("Back pressed");
        // Back with no menu open shows the left menu. Back with the right menu open returns to the
        // content. Back with the left menu open runs the default back (leaving the activity) with
        // no transition animation. A first back press therefore opens the menu and a second one
        // exits.
        if (!menu.isMenuShowing() && !menu.isSecondaryMenuShowing()) {
            menu.showMenu();
        } else if (menu.isSecondaryMenuShowing()) {
            menu.showContent();
        } else {
            super.onBackPressed();
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onDestroy() {
        // Removes any pending poll; removeUpdates runs only when locationManager was assigned,
        // since onCreate can return before that.
        locationHandler.removeCallbacks(locationRunnable);
        checkPermission();
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The menu key opens the left menu if it is closed and is consumed either way; the back
        // key is routed through onBackPressed so the menu steps above apply.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (!menu.isMenuShowing()) {
                menu.showMenu();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Gets The User Account Information
     * @return The User Account information
     */
    public CurrentUser getCurrentUser() {
        // Null until the first onResume loads the stored user, and replaced when an update
        // succeeds.
        return currentUser;
    }

    /**
     * Update the user settings
     *
     * @param user user whose settings are sent to the server
     */
    public void updateUserAccount(final CurrentUser user) {

        // The application context is captured for the failure toast; both callbacks also check
        // isFinishing, so nothing is shown or stored once the activity is finishing.
        final Context appContext = getApplicationContext();

        getSpiceManager().execute(
                new VelroTorUpdateUserRequestProcessor(user, this, true),
                "update_user_info", -1L,
                new RequestListener<CurrentUserResponse>() {
                    @Override
                    public void onRequestFailure(final SpiceException spiceException) {
                        if (!MainVelroTorActivity.this.isFinishing()) {
                            Toast.makeText(appContext, "Failed to update your settings",
                                    Toast.LENGTH_LONG).show();
                            Log.i("Failed to update user's settings");
                        }
                    }


                    @Override
                    public void onRequestSuccess(final CurrentUserResponse currentUserResponse) {
                        // A successful response with a null payload leaves both the field and the
                        // stored user unchanged.
                        if (!MainVelroTorActivity.this.isFinishing()
                                && currentUserResponse.getPayload() != null) {
                            currentUser = currentUserResponse.getPayload();
                            SettingManager.getInstance().setCurrentUser(currentUser);
                        }
                    }
                });
    }

    // location

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // Each resume without a refreshed location restarts the polling; once refreshed, location
        // updates are stopped and a LocatingFragment still on screen is replaced by the stored
        // feed type, with a non-positive value such as -1 turned into 0.
        if (!PersistentData.getInstance().isLocationRefreshed()) {
            getLocation();
        } else {
            if (locationManager != null) {
                checkPermission();
                locationManager.removeUpdates(this);
            }

            if (mCurrentContentFragment instanceof LocatingFragment) {
                changeContentData(SettingManager.getInstance()
                        .getCurrentFeedUsersType() > 0 ? SettingManager
                        .getInstance().getCurrentFeedUsersType() : 0);
            }
        }
    }

    /**
     * Locate the current location of the user
     */
    private void getLocation() {
        // The order of checks matters: with location turned off, a dialog is shown and nothing
        // more happens until the next resume; with a fix already held, the method succeeds at
        // once; otherwise it checks for a fix and schedules the next poll.
        if (!isLocationEnabled()) {
            goEnableService();
        } else if (!hasLocation) {
            if (checkLocation()) {
                TOTAL_TIME = 0;
                onLocationSuccessful();
            } else {
                // Worked trace: TOTAL_TIME goes 0 to 2000, 2000 to 4000 and 4000 to 6000, each
                // step waiting 2000 ms; on the fourth check 6000 is not below 6000, so a retry is
                // counted and a new round starts at once.
                if (TOTAL_TIME < TOTAL_WAITING_TIME) {
                    TOTAL_TIME += WAITING_TIME;
                    locationHandler.postDelayed(locationRunnable, WAITING_TIME);
                } else {
                    TOTAL_TIME = 0; // reset the total time
                    noRetries++; // count this retry
                    // After the third round without a fix (about 18 seconds of waiting), the
                    // counter resets and the stored location is used instead.
                    if (noRetries == MAX_RETRIES) {
                        noRetries = 0;
                        noLocationFallback();
                    } else {
                        getLocation();
                    }
                }
            }
        } else {
            // hasLocation is already true here, set by onLocationChanged or the fallback, so
            // mCurrentLocation holds the fix to save.
            onLocationSuccessful();
        }
    }

    /**
     * Check if device location is enabled
     *
     * @return true when the GPS or network provider is enabled
     */
    private boolean isLocationEnabled() {
        // Either the GPS or the network provider being enabled is enough to start polling.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Send the user to enable his/her location services
     */
    private void goEnableService() {
        // Repeated polls must not stack dialogs. The dialog cannot be dismissed: OK opens the
        // system location settings, and on return onPostResume restarts the polling, while Cancel
        // closes the activity.
        if ((alert != null) && alert.isShowing()) {
            return;
        }

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder
                .setMessage(getString(R.string.NeedLocation1))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.OK),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog,
                                                final int id) {
                                final Intent callGPSSettingIntent = new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(callGPSSettingIntent);
                            }
                        });
        alertDialogBuilder.setNegativeButton(getString(R.string.Cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        finish();
                    }
                });
        alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * Check the users current location
     *
     * @return is true when successful
     */
    private boolean checkLocation() {
        // clear location
        hasLocation = false;

        // Asks for the location permissions if they are missing; without them the update request
        // below can throw SecurityException, which is caught.
        checkPermission();

        // The enabled providers are scanned in the order returned, and the first non-null
        // last-known fix wins; if none has one, mCurrentLocation ends up null.
        final List<String> matchingProviders = locationManager.getProviders(true);
        for (final String provider : matchingProviders) {
            mCurrentLocation = locationManager.getLastKnownLocation(provider);

            if (mCurrentLocation != null) {
                hasLocation = true;
                break;
            }
        }

        try {
            // With no cached fix, updates are requested from GPS if enabled, otherwise from the
            // network provider, at most every 1000 ms and 20 m. A new request with the same
            // listener replaces the earlier one, and fixes arrive through onLocationChanged.
            if (!hasLocation) {
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER, 1000, 20, this);

                } else {
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER, 1000, 20, this);
                }
            }
        } catch (final SecurityException e) {
            checkPermission();
        }

        return hasLocation;
    }

    /**
     * Location found
     */
    private void onLocationSuccessful() {
        // store the found location
        final com.evroren.lib.model.user.Location updatedLocation =
                new com.evroren.lib.model.user.Location(mCurrentLocation.getLatitude(),
                mCurrentLocation.getLongitude());
        // Requires a non-null mCurrentLocation, which holds because every caller reaches here only
        // after a fix was found or built.
        SettingManager.getInstance().setLocation(updatedLocation);

        // The refreshed flag makes later resumes skip polling and leave the locating screen.
        PersistentData.getInstance().setIsLocationRefreshed(true);

        checkPermission();

        // Stops the listener now that a fix is stored.
        locationManager.removeUpdates(this);

        // The feed opens after 4000 ms, and only if the activity is still visible then.
        mainThreadHandler.postDelayed(rOpenSwipeFragmentOnLocationSuccess, 4000);
    }

    /**
     * Feed list fragment
     */
    private void openSwipeFragment() {
        // Shows the scroll feed, then lets RateApp count this start and show its dialog when due.
        changeContentData(FeedTypes.FEED_TYPE_SCROLL);
        RateApp.onStart(this);
        RateApp.showRateDialogIfNeeded(this);
    }

    /**
     * Ask permission from user
     */
    private void checkPermission() {
        // Both permissions are requested together if either is missing; the answer arrives in
        // onRequestPermissionsResult, which checks the location again.
        if (locationManager != null) {
            final int fineLocationPermissionCheck = ContextCompat.checkSelfPermission(
                    getApplicationContext(), android.Manifest.permission.ACCESS_FINE_LOCATION);
            final int coarseLocationPermissionCheck = ContextCompat.checkSelfPermission(
                    getApplicationContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION);
            if (fineLocationPermissionCheck != PackageManager.PERMISSION_GRANTED
                    || coarseLocationPermissionCheck != PackageManager.PERMISSION_GRANTED) {
                final String permissions[] = {
                        android.Manifest.permission.ACCESS_FINE_LOCATION,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION
                };

                ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_LOCATION);
            }
        }
    }

    @Override
    public void onLocationChanged(final Location location) {
        // A null fix is ignored; a real one is stored and flagged, so the next poll takes the
        // direct success branch in getLocation.
        if (location != null) {
            hasLocation = true;
            mCurrentLocation = location;
        }
    }

    /**
     * Required by LocationListener; no action is taken.
     */
    @Override
    public void onStatusChanged(final String provider, final int status, final Bundle extras) {
    }

    /**
     * Required by LocationListener; no action is taken.
     */
    @Override
    public void onProviderEnabled(final String provider) {
    }

    /**
     * Required by LocationListener; no action is taken.
     */
    @Override
    public void onProviderDisabled(final String provider) {
    }

    /**
     * Proceeds to the last set location if location attempts have failed
     */
    private void noLocationFallback() {
        // With a stored location, a platform Location with provider "gps" is built from its lat
        // and lng and treated as a fix; with none stored, getLocation starts another round of
        // retries.
        final com.evroren.lib.model.user.Location lastUserLocation = SettingManager.getInstance().getLocation();

        if (lastUserLocation != null) {
            mCurrentLocation = new android.location.Location("gps");
            mCurrentLocation.setLatitude(lastUserLocation.lat);
            mCurrentLocation.setLongitude(lastUserLocation.lng);
            hasLocation = true;
            onLocationSuccessful();
        } else {
            getLocation();
        }
    }
}
