/*
 * Runs the card-swipe screen: it fetches batches of users into an adapter, shows them as a stack
 * in a swipe view, and sends a decision request when a card is flung left or right. The swipe view
 * calls the listener methods in this class; they pop the top card, update the name, age and roots
 * labels, insert a preloaded native ad every set number of swipes, and request more cards when the
 * stack runs low. Feed requests go through refreshFeed, which first waits for a pending user
 * update, and then requestFeedItems. feedRequestInProgress and the current-request identity check
 * keep only one request's result in use. Static fields carry the displayed card, the feed type and
 * the shalom flag across instances and to other screens, and flags set by the user-info and chat
 * screens are replayed as button clicks on resume.
 */
package com.evroren.lib.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.evroren.lib.BaseActivity;
import com.evroren.lib.BaseFragment;
import com.evroren.lib.constants.FeedTypes;
import com.evroren.lib.manager.PersistentData;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.manager.ad.AdManager;
import com.evroren.lib.manager.ad.BaseAdManager;
import com.evroren.lib.model.match.MatchUser;
import com.evroren.lib.model.user.BasicStatusResponse;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.model.user.CurrentUserResponse;
import com.evroren.lib.model.user.DecisionResponse;
import com.evroren.lib.model.user.FeedResponse;
import com.evroren.lib.model.user.FeedUser;
import com.evroren.lib.model.user.Location;
import com.evroren.lib.model.user.UpdateResponse;
import com.evroren.lib.net.DecisionRequest;
import com.evroren.lib.net.VelroTorFetchFeedRequestProcessor;
import com.evroren.lib.net.VelroTorFetchOyVeysCrushesRequest;
import com.evroren.lib.net.VelroTorUpdateUserRequestProcessor;
import com.evroren.lib.net.UndoFeedUserRequest;
import com.evroren.lib.net.core.NetworkUtils;
import com.evroren.lib.services.analitycs.AnalyticsTrackers;
import com.evroren.lib.ui.MainVelroTorActivity;
import com.evroren.lib.ui.MatchActivity;
import com.evroren.lib.ui.SwipeUserInfo;
import com.evroren.lib.ui.buy.ProfileVip;
import com.evroren.lib.ui.chat.ChatScreen;
import com.evroren.lib.ui.swipe.SwipeLimitControl;
import com.evroren.lib.ui.views.JTextView;
import com.evroren.lib.ui.views.swipe.SwipeFlingAdapterView;
import com.evroren.lib.utils.AppUtils;
import com.evroren.lib.utils.Log;
import com.evroren.lib.utils.connection.AppConnection;
import com.evroren.lib.utils.image.CrushImageLoader;
import com.evroren.lib.utils.image.ImageLoadingListenerImpl;
import com.velrotor.ui.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.PendingRequestListener;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The swipe view reports card exits, scrolls and emptiness through the fling-listener methods
 * below. A left exit sends an oy-vey decision and a right exit sends a crush decision.
 */
public class SwipeFragmentProper extends BaseFragment implements SwipeFlingAdapterView.onFlingListener {
    /**
     * Holds the queued cards. Index 0 is the top card, and popping it is how a swipe advances the
     * stack.
     */
    private ScrollFeedAdapter scrollFeedAdapter;
    private JTextView ageTextView;
    private JTextView nameTextView;
    private JTextView typeTextView;
    private SwipeFlingAdapterView swipeView;
    /**
     * The latest feed request. Callbacks compare their own request against it and drop results
     * from a request that has been cancelled or replaced.
     */
    private SpiceRequest<FeedResponse> mCurrentRequest;

    /**
     * Static, so every instance shares it. It is reloaded in the constructor and in onResume, and
     * it is replaced when a pending user update returns a payload.
     */
    public static CurrentUser currentUser;
    /**
     * The card whose details are on the labels. The shalom and share buttons act on it, and
     * computedOmitIds adds it to the omit set. It is static, so it outlives this instance.
     */
    public static FeedUser currentDisplayFeedUser;
    /**
     * Ids whose decision request has been sent but not yet answered. They go into the omit set so
     * the feed does not return them again. Entries are removed when the response arrives or when
     * the swipe is undone.
     */
    private List<String> pendingDecisionUserId;
    private View loadingProgress;
    private ImageView oyveyButton;
    private ImageView crushButton;
    private LinearLayout noResultsContainer;
    private JTextView noResultsTextView;
    private JTextView noResultsTextViewLineTwo;
    /**
     * Page index for the non-scroll feed types. It is post-incremented on each request and reset
     * to 0 when the feed type changes. The scroll feed uses omit ids instead.
     */
    private int mCurrentPage;
    public static int currentScrollFeedType;
    /**
     * Set before the connectivity check, so it stays true when the device is offline. onResume
     * then clears it and requests again.
     */
    private boolean feedRequestInProgress = false;
    /**
     * Reflects whether the latest successful response had an empty payload. While true,
     * onAdapterAboutToEmpty does not request more cards.
     */
    private boolean noMoreResultsAvailable = false;
    /**
     * Set when the labels could not be updated because the views were not ready. onCreateView
     * applies the update later.
     */
    private boolean shouldUpdateCurrentUserDisplay = false;
    /**
     * The card popped most recently. It feeds getPreviousItem, the undo thumbnail and the undo
     * request, and it is cleared when a card re-enters from the left.
     */
    private FeedUser lastSeenFeedUser;
    /**
     * Direction of the last decision. The undo thumbnail is drawn on the top card only when this
     * is true.
     */
    private boolean lastSeenFeedUserSwipedLeft;
    private LinearLayout containerLocationDisable;
    private LinearLayout swipeContainer;
    /**
     * Number of swipes between native ads. It stays -1, the adapter's NATIVE_AD_DEFAULT_VALUE,
     * when the ad config is missing or ads are off, and then no ad is ever inserted.
     */
    private int nativeAdCountSwipesParam = -1;

    public static boolean isVisible;

    /**
     * Static, so a showLoading call made before the views exist is remembered and applied in
     * onCreateView.
     */
    private static boolean shouldShowLoading;
    /**
     * A preloaded ad card waiting to be spliced into the stack. It is null until a load succeeds
     * and is cleared once used.
     */
    private FeedUser feedAd;
    private ImageView btnShareProfile;

    /**
     * Set when the shalom button triggers a crush, and passed to MatchActivity if that decision
     * matches. It is cleared on a swipe-limit block, on decision failure and after a decision
     * response.
     */
    private static boolean lovesFromShalomButton;

    /**
     * Reads the stored current user when the instance is built. The list field has no initializer,
     * so the check always creates a fresh list per instance.
     */
    public SwipeFragmentProper() {
        currentUser = SettingManager.getInstance().getCurrentUser();
        if (pendingDecisionUserId == null) {
            pendingDecisionUserId = new ArrayList<>();
        }
    }

    /**
     * Preloads an ad card for removeFirstObjectInAdapter to use. Users with is_vip 1 never load
     * one. A failure is only logged and leaves feedAd null, so the next ad slot passes without an
     * ad.
     */
    private void loadNativeAd() {
        if (currentUser.getIs_vip() == 1) {
            return;
        }
        AdManager.getInstance().loadNativeAd(new BaseAdManager.NativeAddCallback() {
            @Override
            public void onNativeAdLoaded(FeedUser nativeAd) {
                feedAd = nativeAd;
            }

            @Override
            public void onNativeFailed(int err) {
                Log.e("Err: " + err);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the swipe count between feed ads from the saved update response. Without a feed ad
        // config, or with ads off, the value stays -1.
        UpdateResponse saveUserUpdate = SettingManager.getInstance().getUpdateResponse();
        UpdateResponse.AdType nativeAddParams = saveUserUpdate.getAds().getFeed();
        if (nativeAddParams != null && nativeAddParams.getShow_ads()) {
            nativeAdCountSwipesParam = nativeAddParams.getParams().getCount_swipes();
        }

        loadNativeAd();

        View view = inflater.inflate(R.layout.fragment_scroll_proper,
                container,
                false);

        ageTextView = (JTextView) view.findViewById(R.id.feed_age_textview);
        nameTextView = (JTextView) view.findViewById(R.id.feed_name_textview);
        // Forces left-to-right direction for the name whatever the locale.
        nameTextView.setTextDirection(View.TEXT_DIRECTION_LTR);
        typeTextView = (JTextView) view.findViewById(R.id.feed_religous_orientation_textview);
        swipeView = (SwipeFlingAdapterView) view.findViewById(R.id.swipe_frame);
        scrollFeedAdapter = new ScrollFeedAdapter();
        swipeView.setAdapter(scrollFeedAdapter);
        swipeView.setFlingListener(this);
        // Tapping the top card opens the user-info screen. It does not pass the card, only the
        // feedType extra.
        swipeView.setOnItemClickListener(new SwipeFlingAdapterView.OnItemClickListener() {
            @Override
            public void onItemClicked(int itemPosition, Object dataObject) {
                Intent i = new Intent(getActivity(), SwipeUserInfo.class);
                i.putExtra("feedType", 4);
                startActivity(i);

                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });

        loadingProgress = view.findViewById(R.id.swipe_screen_progressbar_frame);
        // Applies a loading state requested before the views existed.
        if (shouldShowLoading) {
            showLoading();
        } else {
            hideLoading();
        }

        oyveyButton = (ImageView) view.findViewById(R.id.oy_vey_imageview);
        // Performs a programmatic left swipe, which sends an oy-vey decision. The card image fades
        // to 0.25 and the left indicator, held in the crush field, shows at full alpha. Both
        // buttons are made unclickable so a second tap cannot fire during the fling;
        // updateCurrentUserDisplayName or onScroll at 0 makes them clickable again.
        oyveyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SwipeLimitControl.getInstance().isSwipeLimitActive(getActivity(), currentUser)) {
                    return;
                }
                View selectedView = swipeView.getSelectedView();
                if (selectedView != null) {
                    ScrollFeedAdapter.ViewHolder holder = (ScrollFeedAdapter.ViewHolder) selectedView.getTag();
                    if (holder != null) {
                        holder.feedUser.setAlpha(.25f);
                        holder.crush.setAlpha(1f);
                    }
                    if (swipeView.getTopCardListener() != null) {
                        changeButtonsState(false);
                        swipeView.getTopCardListener().selectLeft();
                    }
                }
            }
        });

        crushButton = (ImageView) view.findViewById(R.id.crush_imageview);
        // Performs a programmatic right swipe, which sends a crush decision. When the swipe limit
        // blocks it, lovesFromShalomButton is cleared so a blocked shalom-triggered tap does not
        // leave the flag set for a later swipe.
        crushButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SwipeLimitControl.getInstance().isSwipeLimitActive(getActivity(), currentUser)) {
                    lovesFromShalomButton = false;
                    return;
                }

                View selectedView = swipeView.getSelectedView();
                if (selectedView != null) {
                    ScrollFeedAdapter.ViewHolder holder = (ScrollFeedAdapter.ViewHolder) selectedView.getTag();
                    if (holder != null) {
                        holder.feedUser.setAlpha(.25f);
                        holder.oyvey.setAlpha(1f);
                    }
                    if (swipeView.getTopCardListener() != null) {
                        changeButtonsState(false);
                        swipeView.getTopCardListener().selectRight();
                    }
                }
            }
        });

        noResultsTextView = (JTextView) view.findViewById(R.id.swipe_screen_noresults_textview);
        noResultsTextViewLineTwo = (JTextView) view.findViewById(R.id.noresults_secondline_textview);
        noResultsContainer = (LinearLayout) view.findViewById(R.id.swipe_screen_noresults_container);
        Button turnDistanceOffButton = (Button) view.findViewById(R.id.turn_distance_off_button);
        // Turns the distance filter off for the user and pushes the change through the activity.
        // It clears noMoreResultsAvailable so requests are allowed again. It clears the displayed
        // card so the next batch sets a new one, and it refreshes, which waits on any pending
        // update_user_info request.
        turnDistanceOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentUser.setDistance("off");
                noMoreResultsAvailable = false;
                ((MainVelroTorActivity) getActivity()).updateUserAccount(currentUser);
                currentDisplayFeedUser = null;
                refreshFeed();
            }
        });

        containerLocationDisable = (LinearLayout) view.findViewById(R.id.container_location_disable);
        swipeContainer = (LinearLayout) view.findViewById(R.id.swipe_container);

        RelativeLayout sayShalomContainer = (RelativeLayout) view.findViewById(R.id.say_shalom_container);
        JTextView sayShalomText = (JTextView) sayShalomContainer.findViewById(R.id.say_shalom_title);

        // Splits the title at its first space into two lines. A title without a space is left
        // unchanged.
        sayShalomText.setText(sayShalomText.getText().toString().replaceFirst(" ", System.getProperty("line.separator")));

        // Nothing happens without a network or a non-ad card. If the card's user is not loving, a
        // VIP goes straight to chat through a MatchUser built from the card with a null match id
        // and isPaid 1, and anyone else gets the VIP screen. If the user is loving, the flag is
        // set and a crush swipe is triggered, so a resulting match opens MatchActivity with that
        // flag.
        sayShalomContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!validateNetwork()) {
                    return;
                }

                if (currentDisplayFeedUser == null || currentDisplayFeedUser.isAd()) {
                    return;
                }

                if (!currentDisplayFeedUser.isIs_loving()) {

                    if (currentUser.getIs_vip() == 1) {
                        //if is vip - just go to chat screen
                        MatchUser matchUser = new MatchUser();
                        matchUser.setUserId(currentDisplayFeedUser.getObjectId());
                        matchUser.setIsPaid(1);
                        matchUser.setMatchId(null);
                        matchUser.setUserDisplayName(currentDisplayFeedUser.getDisplayName());
                        matchUser.setUserProfilePicUrl(currentDisplayFeedUser.getProfile_pic_url());
                        matchUser.setGender(currentDisplayFeedUser.getGender());
                        ChatScreen.openScreen(getActivity(), matchUser, true);

                    } else {
                        //if profile is not vip - open vip screen
                        Intent i = new Intent(getActivity(), ProfileVip.class);
                        startActivity(i);
                    }
                } else {
                    //use loves flag to know that you send a swipe with isLoves flag
                    lovesFromShalomButton = true;

                    if (crushButton != null) {
                        crushButton.callOnClick();
                    }
                }
            }
        });

        btnShareProfile = (ImageView) view.findViewById(R.id.btn_share_profile);
        btnShareProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disables the button for 2600 ms to absorb repeated taps. The re-enable is
                // scheduled before the early return, so the button comes back either way.
                btnShareProfile.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btnShareProfile.setEnabled(true);
                    }
                }, 2600);

                Activity activity = getActivity();
                if (activity == null || currentDisplayFeedUser == null) {
                    return;
                }

                AnalyticsTrackers.getInstance().gaEvent("share", "open_share_user");
                AppUtils.getInstance().profileShareUrl(
                        currentDisplayFeedUser.getObjectId(),
                        currentDisplayFeedUser.getDisplayName(),
                        currentDisplayFeedUser.getBirthday(),
                        currentDisplayFeedUser.getHowJew(),
                        currentDisplayFeedUser.getProfile_pic_url(),
                        activity);
            }
        });

        // Applies a label update that was deferred because the views were missing.
        if (shouldUpdateCurrentUserDisplay) {
            updateCurrentUserDisplayName();
            shouldUpdateCurrentUserDisplay = false;
        }

        // Asks for a gender when the user has none.
        addCheckGenderDialog(currentUser);
        return view;
    }

    /**
     * Returns the last popped card. It is null after a left re-entry or after an undo re-adds it.
     */
    @Override
    public Object getPreviousItem() {
        return lastSeenFeedUser;
    }

    /**
     * Reloads the user, then replays actions that other screens left in static flags.
     * requestFeedItems returns early while feedRequestInProgress is true, so an interrupted
     * request is only restarted after the flag is cleared.
     */
    @Override
    public void onResume() {
        super.onResume();

        isVisible = true;
        currentUser = SettingManager.getInstance().getCurrentUser();
        checkUserInfoActions();

        if (feedRequestInProgress) {
            feedRequestInProgress = false;
            requestFeedItems();
        }
    }

    /**
     * Toggles clickability only; the selected state is handled separately.
     */
    private void changeButtonsState(boolean state) {
        oyveyButton.setClickable(state);
        crushButton.setClickable(state);
    }

    /**
     * Called after a card leaves. Example with a count of 5: feedSwipes counts pops, and on the
     * fifth pop with cards remaining the counter resets and the ad goes in at index 1, right
     * behind the new top card. The counter resets and a new ad load starts even when no ad was
     * ready. An empty stack shows the end message when the feed is exhausted, and otherwise shows
     * loading.
     */
    @Override
    public void removeFirstObjectInAdapter() {

        scrollFeedAdapter.popFirstItem();

        if (!scrollFeedAdapter.isEmpty()) {

            //display native ad only for vip 0
            if (nativeAdCountSwipesParam > SwipeFragmentProper.ScrollFeedAdapter.NATIVE_AD_DEFAULT_VALUE
                    && scrollFeedAdapter.feedSwipes >= nativeAdCountSwipesParam) {

                scrollFeedAdapter.feedSwipes = 0;
                if (feedAd != null) {
                    if (scrollFeedAdapter.feedUsers.size() > 0) {
                        scrollFeedAdapter.feedUsers.add(1, feedAd);
                    } else {
                        scrollFeedAdapter.feedUsers.add(feedAd);
                    }
                }
                feedAd = null;
                loadNativeAd();
            }

            currentDisplayFeedUser = scrollFeedAdapter.feedUsers.get(0);
            updateCurrentUserDisplayName();
        } else if (noMoreResultsAvailable) {
            showInfoMessages();
        } else {
            showLoading();
        }
    }

    /**
     * Puts the last popped card back on top. The reverse, append, reverse sequence places it at
     * index 0. Nulling lastSeenFeedUser hides the undo thumbnail on the next getView.
     */
    @Override
    public void addPreviousObjectInAdapter() {
        currentDisplayFeedUser = lastSeenFeedUser;
        updateCurrentUserDisplayName();
        Collections.reverse(scrollFeedAdapter.feedUsers);
        scrollFeedAdapter.feedUsers.add(lastSeenFeedUser);
        Collections.reverse(scrollFeedAdapter.feedUsers);
        lastSeenFeedUser = null;
        ((BaseActivity) getActivity()).hideFullScreenLoading();
        scrollFeedAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLeftCardExit(Object dataObject) {
        decisionOnUserFling(dataObject, true);
    }

    /**
     * A card coming back in from the left ends the undo window.
     */
    @Override
    public void onLeftCardEnter(Object dataObject) {
        lastSeenFeedUserSwipedLeft = false;
        lastSeenFeedUser = null;
    }

    @Override
    public void onRightCardExit(Object dataObject) {
        decisionOnUserFling(dataObject, false);
    }

    /**
     * The guards stop overlapping requests and stop requests once the feed is exhausted.
     */
    @Override
    public void onAdapterAboutToEmpty(int itemsInAdapter) {
        if (!feedRequestInProgress && !noMoreResultsAvailable) {
            requestFeedItems();
        }
    }

    @Override
    public void onScroll(float scrollProgressPercent) {
        // Past 20% drag in either direction with the limit active, the card views are rebuilt and
        // the buttons re-enabled, and the indicator update is skipped.
        if (Math.abs(scrollProgressPercent) > 0.2 && SwipeLimitControl.getInstance().isSwipeLimitActive(getActivity(), currentUser)) {
            scrollFeedAdapter.notifyDataSetChanged();
            changeButtonsState(true);
            return;
        }

        View view = swipeView.getSelectedView();
        if (view != null) {
            // Example at -0.6 (dragging left): left 0.6 sets the left indicator to 0.6, right 0
            // hides the right one, and the card image alpha is 1 - 0.45 = 0.55. At exactly -1 the
            // oy-vey button shows as selected.
            float left = scrollProgressPercent < 0 ? -scrollProgressPercent : 0;
            float right = scrollProgressPercent > 0 ? scrollProgressPercent : 0;
            float descriptionAlpha = (float) (1 - (Math.abs(scrollProgressPercent) * 0.75));

            ScrollFeedAdapter.ViewHolder holder = (ScrollFeedAdapter.ViewHolder) view.getTag();
            if (holder != null) {
                holder.crush.setAlpha(left);
                holder.oyvey.setAlpha(right);
                holder.feedUser.setAlpha(descriptionAlpha);
            }

            // Buttons are clickable only while the card rests at 0, so a tap cannot start a second
            // fling mid-drag.
            if (scrollProgressPercent == 0) {
                changeButtonsState(true);
            } else {
                changeButtonsState(false);

            }

            oyveyButton.setSelected(left == 1);
            crushButton.setSelected(right == 1);
        }
    }

    /**
     * Restores the re-entering card's image alpha and hides its left indicator, which a
     * programmatic left swipe had shown.
     */
    @Override
    public void onRightEnterStart(Object dataObject) {
        View view = swipeView.getPreviousCard();
        if (view != null) {
            ScrollFeedAdapter.ViewHolder holder = (ScrollFeedAdapter.ViewHolder) view.getTag();
            if (holder != null) {
                holder.feedUser.setAlpha(1.0f);
                holder.crush.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Ignored while detached. A changed type, a missing adapter or an empty stack resets the page,
     * cards and end message. The in-flight request is cancelled and mCurrentRequest nulled, so its
     * late callbacks fail the identity check. feedRequestInProgress is cleared so refreshFeed's
     * request is not blocked. The same type with queued cards changes nothing.
     */
    public void setCurrentScrollFeedType(int type) {
        if (!isAdded()) {
            return;
        }

        //If the currentScrollFeedType changes, we reset all the contents.
        if (type != currentScrollFeedType
                || scrollFeedAdapter == null
                || scrollFeedAdapter.feedUsers.isEmpty()) {
            currentScrollFeedType = type;
            currentDisplayFeedUser = null;
            mCurrentPage = 0;
            lastSeenFeedUser = null;
            if (scrollFeedAdapter != null) {
                scrollFeedAdapter.clear();
                scrollFeedAdapter.notifyDataSetChanged();
            }
            if (noResultsContainer != null) {
                noResultsContainer.setVisibility(View.GONE);
            }
            if (mCurrentRequest != null) {
                ((BaseActivity) getActivity()).getSpiceManager().cancel(mCurrentRequest);
                mCurrentRequest = null;
            }
            feedRequestInProgress = false;
            refreshFeed();
        }
    }

    public void requestFeedItems() {
        Log.d("Requesting feed items for: " + currentScrollFeedType);
        if (feedRequestInProgress
                || !isAdded()) {
            return;
        }
        // Set before the connectivity check, so onAdapterAboutToEmpty does not retry while
        // offline. onResume or a type change clears it.
        feedRequestInProgress = true;
        if (!isConnectionOn()) {
            return;
        }
        // The scroll feed sends the location and the ids to omit. Other types page through results
        // with mCurrentPage, so the first request asks for page 0 and the next for page 1.
        if (currentScrollFeedType == FeedTypes.FEED_TYPE_SCROLL) {
            Location location = SettingManager.getInstance().getLocation();
            mCurrentRequest = new VelroTorFetchFeedRequestProcessor(location, scrollFeedAdapter.computedOmitIds(), getActivity());
        } else {
            mCurrentRequest = new VelroTorFetchOyVeysCrushesRequest(mCurrentPage++, currentScrollFeedType, getActivity());
        }
        ((BaseActivity) getActivity()).getSpiceManager().removeDataFromCache(FeedResponse.class);
        // Captured so each callback can tell whether it still belongs to the current request.
        final SpiceRequest<FeedResponse> request = mCurrentRequest;
        ((BaseActivity) getActivity()).getSpiceManager().execute(mCurrentRequest, new RequestListener<FeedResponse>()

        {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // Stale or detached failures are ignored. Otherwise the activity is told to switch
                // its content to the scroll feed type.
                if (!isAdded() || request != mCurrentRequest) return;
                feedRequestInProgress = false;
                hideLoading();
                if (getActivity() != null) {
                    ((MainVelroTorActivity) getActivity()).changeContentData(FeedTypes.FEED_TYPE_SCROLL);
                }
            }

            @Override
            public void onRequestSuccess(FeedResponse feedResponse) {
                if (!isAdded() || request != mCurrentRequest) return;
                feedRequestInProgress = false;
                hideLoading();
                // Only an "ok" status with a payload changes the feed. An empty payload marks the
                // feed as exhausted and shows the end message if no cards remain. A non-empty
                // payload is appended and its images prefetched. Any other status only clears the
                // flag and the loading view.
                if (feedResponse != null && feedResponse.getStatus().equals("ok") && feedResponse.getPayload() != null) {
                    noMoreResultsAvailable = feedResponse.getPayload().isEmpty();
                    if (!noMoreResultsAvailable) {
                        scrollFeedAdapter.addFeedUsers(feedResponse.getPayload());
                        startImageCaching();
                    } else {
                        hideLoading();
                        if (scrollFeedAdapter.isEmpty()) {
                            showInfoMessages();
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows the end or no-data message for the current type. The scroll feed offers the
     * distance-off container only when the user has distance enabled, and only that case shows the
     * second line; other cases leave it as it was. The adapter refresh also updates swipeContainer
     * visibility.
     */
    public void showInfoMessages() {
        if (getActivity() == null) {
            return;
        }
        hideLoading();
        switch (currentScrollFeedType) {
            case FeedTypes.FEED_TYPE_SCROLL: {
                if (noResultsTextView != null) {
                    noResultsTextView.setText(getActivity().getString(R.string.NoData));
                }
                containerLocationDisable.setVisibility(currentUser.isDistanceEnabled() ? View.VISIBLE : View.GONE);
                noResultsTextViewLineTwo.setVisibility(View.VISIBLE);
                break;
            }
            case FeedTypes.FEED_TYPE_OYVEY: {
                containerLocationDisable.setVisibility(View.GONE);
                noResultsTextView.setText(getActivity().getString(R.string.NoDataOyVey));
                break;
            }
            case FeedTypes.FEED_TYPE_CRUSHES: {
                containerLocationDisable.setVisibility(View.GONE);
                noResultsTextView.setText(getActivity().getString(R.string.NoDataCrushes));
                break;
            }
            default:
                break;
        }
        noResultsContainer.setVisibility(View.VISIBLE);
        if (scrollFeedAdapter != null) {
            scrollFeedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows loading, then waits for any pending update_user_info request. Every outcome (none
     * pending, failure, success) ends in requestFeedItems, and a successful update with a payload
     * first replaces currentUser.
     */
    public void refreshFeed() {
        showLoading();

        // wait for a pending user update before requesting the feed
        ((BaseActivity) getActivity()).getSpiceManager()
                .addListenerIfPending(CurrentUserResponse.class, "update_user_info", new PendingRequestListener<CurrentUserResponse>()

                {
                    @Override
                    public void onRequestNotFound() {
                        if (!isAdded()) return;
                        Log.i("update_user_info request not found");
                        requestFeedItems();
                    }

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        if (!isAdded()) return;
                        Log.i("update_user_info is failed");
                        requestFeedItems();
                    }

                    @Override
                    public void onRequestSuccess(CurrentUserResponse currentUserResponse) {
                        if (!isAdded()) return;
                        if (currentUserResponse.getPayload() != null) {
                            Log.i("update_user_info finished successfully");
                            currentUser = currentUserResponse.getPayload();
                        }
                        requestFeedItems();
                    }
                });
    }

    /**
     * Warms the image cache for indices 2 through 9 and leaves the first two to getView. Example:
     * 15 queued cards load 8 images; 3 cards load only index 2; 2 or fewer load none.
     */
    private void startImageCaching() {
        if (this.scrollFeedAdapter != null && this.scrollFeedAdapter.feedUsers != null) {
            for (int i = 2; i < Math.min(this.scrollFeedAdapter.feedUsers.size(), 10); i++) {
                ImageLoader.getInstance().loadImage(
                        scrollFeedAdapter.feedUsers.get(i).getProfile_pic_url(),
                        new SimpleImageLoadingListener());
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateCurrentUserDisplayName() {
        // Deferred while detached or with no card, and applied later from onCreateView.
        if (!isAdded() || currentDisplayFeedUser == null) {
            shouldUpdateCurrentUserDisplay = true;
            return;
        }

        if (!TextUtils.isEmpty(currentDisplayFeedUser.getDisplayName())) {
            nameTextView.setText(currentDisplayFeedUser.getDisplayName().trim());
        } else {
            nameTextView.setText("");
        }
        if (!TextUtils.isEmpty(currentDisplayFeedUser.getBirthday())) {
            // The age follows the name as ", 29", computed from the birthday by parseAge.
            ageTextView.setText(", " + AppUtils.getInstance().parseAge(currentDisplayFeedUser.getBirthday()));
        } else {
            ageTextView.setText("");
        }
        if (!TextUtils.isEmpty(currentDisplayFeedUser.getHowJew())) {
            // Uses the localized roots from the religions array, falling back to the raw value.
            // The "Roots: " prefix is added only when that string resource is not empty.
            String roots = PersistentData.getInstance().getLocalizedStatus(getActivity(), R.array.religions, currentDisplayFeedUser.getHowJew());
            String rootsStr = !TextUtils.isEmpty(getString(R.string.Roots)) ? getString(R.string.Roots) + ": " : "";
            typeTextView.setText(rootsStr + (TextUtils.isEmpty(roots) ? currentDisplayFeedUser.getHowJew() : roots).trim());
        } else {
            typeTextView.setText("");
        }

        // Sharing shows only when the card allows it, and never for an ad card.
        btnShareProfile.setVisibility(currentDisplayFeedUser.isSharingAllowed() ? View.VISIBLE : View.GONE);

        if (currentDisplayFeedUser.isAd()) {
            btnShareProfile.setVisibility(View.GONE);
        }

        // Resets selection and clickability for the new card. This is where buttons disabled by a
        // programmatic swipe become active again.
        crushButton.setSelected(false);
        oyveyButton.setSelected(false);

        changeButtonsState(true);
    }

    /**
     * Before the views exist, the request is kept in the static flag for onCreateView.
     */
    private void showLoading() {
        if (loadingProgress != null) {
            loadingProgress.setVisibility(View.VISIBLE);
        } else {
            shouldShowLoading = true;
        }
    }

    /**
     * Always clears the flag, so a deferred loading state is not applied later.
     */
    private void hideLoading() {
        if (loadingProgress != null) {
            loadingProgress.setVisibility(View.GONE);
        }
        shouldShowLoading = false;
    }

    /**
     * Offline, the no-results container shows a network message in place of the distance option
     * and the loading view is hidden. Online, the container is hidden.
     */
    private boolean isConnectionOn() {
        boolean haveConnection = NetworkUtils.isOnline(getActivity());
        if (!haveConnection) {
            noResultsTextView.setText(getString(R.string.check_network_connection));
            noResultsContainer.setVisibility(View.VISIBLE);
            containerLocationDisable.setVisibility(View.GONE);
            hideLoading();
        } else {
            noResultsContainer.setVisibility(View.GONE);
        }
        return haveConnection;
    }

    /**
     * Replays taps requested by the user-info screen through its static flags after a 450 ms
     * delay. Each flag is cleared before its click, so it fires once. A successful shalom sent
     * from chat triggers a crush swipe after 500 ms.
     */
    private void checkUserInfoActions() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (SwipeUserInfo.crush) {
                    SwipeUserInfo.crush = false;
                    crushButton.callOnClick();
                }
                if (SwipeUserInfo.oyve) {
                    SwipeUserInfo.oyve = false;
                    oyveyButton.callOnClick();
                }
            }
        }, 450);


        if (ChatScreen.sentShalomSucc) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ChatScreen.sentShalomSucc = false;
                    crushButton.callOnClick();
                }
            }, 500);
        }
    }

    /**
     * Checks the limit against the current count plus this swipe. When blocked, no decision is
     * sent and the shalom flag is cleared.
     */
    private void decisionOnUserFling(Object dataObject, boolean isLeft) {
        if (SwipeLimitControl.getInstance().isSwipeLimitActive(getActivity(), currentUser, SwipeLimitControl.getInstance().getSwipes(currentUser) + 1)) {
            lovesFromShalomButton = false;
            return;
        }

        decisionProcess(dataObject, isLeft);
    }

    /**
     * Records the direction for the undo thumbnail and marks the id pending. A card without an id
     * sends nothing. The cache key contains the user id so undo can cancel this exact request, and
     * left maps to oy vey while right maps to crush.
     */
    private void decisionProcess(Object dataObject, boolean isLeft) {
        if (dataObject != null) {
            FeedUser feedUserToMessage = (FeedUser) dataObject;
            lastSeenFeedUserSwipedLeft = isLeft;
            if (feedUserToMessage.getObjectId() != null) {
                pendingDecisionUserId.add(feedUserToMessage.getObjectId());
                SpiceManager spiceManager = ((BaseActivity) getActivity()).getSpiceManager();
                DecisionRequest decisionRequest;

                decisionRequest = new DecisionRequest(feedUserToMessage.getObjectId(),
                        feedUserToMessage.isAd(),
                        feedUserToMessage.getDisplayName(),
                        feedUserToMessage.getMessage(),
                        feedUserToMessage.getProfile_pic_url(),
                        isLeft ? DecisionRequest.OY_VEY_REQUEST : DecisionRequest.CRUSH_REQUEST,
                        getActivity());

                spiceManager.execute(decisionRequest, "decision_feed_user_" + feedUserToMessage.getObjectId(), -1L, new DecisionRequestListener(feedUserToMessage));
            }
        }
    }

    /**
     * Non-VIP users are sent to the VIP screen. It relies on lastSeenFeedUser being set, which
     * getView guarantees by showing the undo button only then. Decrementing feedSwipes keeps the
     * undone card from counting toward the next ad slot. The pending decision is cancelled under
     * the same key and its id released before the undo is sent.
     */
    private void undoLastSwipedUser() {
        if (currentUser.getIs_vip() < 1) {
            startActivity(ProfileVip.getIntent(getActivity(), 4));
            return;
        }

        String userId = lastSeenFeedUser.getObjectId();
        scrollFeedAdapter.feedSwipes--;
        SpiceManager spiceManager = ((BaseActivity) getActivity()).getSpiceManager();

        spiceManager.cancel(DecisionResponse.class, "decision_feed_user_" + userId);
        pendingDecisionUserId.remove(userId);

        spiceManager.execute(new UndoFeedUserRequest(userId, getActivity()), new RequestListener<BasicStatusResponse>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                if (!isAdded()) return;
                Log.d("Could not undo user");
                ((BaseActivity) getActivity()).hideFullScreenLoading();
            }

            @Override
            public void onRequestSuccess(BasicStatusResponse basicStatusResponse) {
                if (!isAdded()) return;
                // A successful undo tells the swipe view's last-card listener so it can bring the
                // card back.
                if (swipeView.getLastCardListener() != null) {
                    swipeView.getLastCardListener().madeUndo();
                }
                ((BaseActivity) getActivity()).hideFullScreenLoading();
            }
        });
    }

    /**
     * Acts only on a match. It builds a MatchUser from the response, preferring the response
     * picture over the card's. Expiry starts at 100% with 10 days. An ad match becomes the current
     * crush user, its card id is added to a copied set of matched ads and saved, and chat opens. A
     * real match opens MatchActivity with the shalom flag. Any exception is logged and the screen
     * is skipped.
     */
    public static void processResponseFromDecision(Activity activity, FeedUser decidedOnUser, DecisionResponse decisionResponse) {
        if (decisionResponse.getPayload().isIs_match()) {
            try {
                MatchUser matchUser = new MatchUser();
                matchUser.setUserId(decisionResponse.getPayload().getTo_user_id());
                matchUser.setMatchId(decisionResponse.getPayload().getMatch_id());
                matchUser.setUserDisplayName(decidedOnUser.getDisplayName());

                if(!TextUtils.isEmpty(decisionResponse.getPayload().getProfile_pic_url())) {
                    matchUser.setUserProfilePicUrl(decisionResponse.getPayload().getProfile_pic_url());
                } else {
                    matchUser.setUserProfilePicUrl(decidedOnUser.getProfile_pic_url());
                }

                matchUser.setAdMatch(decisionResponse.getPayload().getAd_match());
                matchUser.setMatchedAgo(decisionResponse.getPayload().getMatched_ago());
                matchUser.setMatchedAgoUnit(decisionResponse.getPayload().getMatched_ago_unit());
                matchUser.setLastText(decisionResponse.getPayload().getText());
                matchUser.setAdMatch(decisionResponse.getPayload().getAd_match());
                matchUser.setMatchedOn(new Date());
                matchUser.setPercentageToExpire(100);
                matchUser.setTimeToExpire(String.valueOf(10));
                matchUser.setTimeToExpireUnit(activity.getString(R.string.Days));

                //respond screens for real and ad match
                if(matchUser.isAdMatch()) {
                    SettingManager.getInstance().setCurrentCrushUser(matchUser);
                    Set<String> adsMatched = new HashSet<>(SettingManager.getInstance().getAdsMatched());
                    adsMatched.add(decidedOnUser.getObjectId());
                    SettingManager.getInstance().setAdsMatched(adsMatched);
                    ChatScreen.openScreen(activity, matchUser, false);

                } else {
                    MatchActivity.openScreen(activity, matchUser, false, lovesFromShalomButton);
                }

            } catch (Exception ex) {
                Log.e(ex.getMessage());
            }
        }
    }

    /**
     * Keeps the decided card so the response can be matched to it and its pending id released.
     */
    public class DecisionRequestListener implements RequestListener<DecisionResponse> {
        private FeedUser decidedOnUser;

        public DecisionRequestListener(FeedUser decidedOnUser) {
            this.decidedOnUser = decidedOnUser;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // Cleared before the attachment check, so a failure resets the flag even when the
            // fragment is gone.
            lovesFromShalomButton = false;
            if (!isAdded()) return;
            pendingDecisionUserId.remove(decidedOnUser.getObjectId());
            spiceException.printStackTrace();
        }

        @Override
        public void onRequestSuccess(DecisionResponse decisionResponse) {
            if (!isAdded()) return;
            pendingDecisionUserId.remove(decidedOnUser.getObjectId());

            if (getActivity() != null && isAdded()) {
                if (decisionResponse != null && decisionResponse.getStatus().equals("ok")) {
                    processResponseFromDecision(getActivity(), decidedOnUser, decisionResponse);

                } else if (decisionResponse != null && decisionResponse.getStatus().equals("fail")) {
                    // A server-side limit is forced into the local limit control by checking with
                    // the maximum count; the return value is not used.
                    if (decisionResponse.getError().equals("Swipes limit reached")) {
                        SwipeLimitControl.getInstance().isSwipeLimitActive(getActivity(), currentUser, SwipeLimitControl.getInstance().getMaxLimit(currentUser));
                    }
                }
            }

            // Only reached while attached, after any match screen has read the flag.
            lovesFromShalomButton = false;
        }
    }

    /**
     * Backs the swipe view. feedSwipes counts pops since the last ad slot or clear, and is
     * compared with nativeAdCountSwipesParam.
     */
    private class ScrollFeedAdapter extends BaseAdapter {
        private static final int NATIVE_AD_DEFAULT_VALUE = -1;
        private List<FeedUser> feedUsers = new ArrayList<>();
        private int feedSwipes = 0;

        /**
         * Caches a card's views. The oyvey field holds the right indicator and crush holds the
         * left one.
         */
        public class ViewHolder {
            RoundedImageView feedUser;
            ImageView feedUserVip;

            ImageView oyvey;
            ImageView crush;
            ImageView undo;
            ProgressBar progress;
            ProgressBar undoProgress;

            public ViewHolder(RoundedImageView feedUser, ImageView feedUserVip, ImageView oyvey, ImageView crush, ImageView undo, ProgressBar progress, ProgressBar undoProgress) {
                this.feedUser = feedUser;
                this.feedUserVip = feedUserVip;
                this.oyvey = oyvey;
                this.crush = crush;
                this.undo = undo;
                this.progress = progress;
                this.undoProgress = undoProgress;
            }

            public ViewHolder(View view) {
                feedUser = (RoundedImageView) view.findViewById(R.id.feed_user_image_view);
                feedUserVip = (ImageView) view.findViewById(R.id.feed_user_image_vip);
                oyvey = (ImageView) view.findViewById(R.id.item_swipe_right_indicator);
                crush = (ImageView) view.findViewById(R.id.item_swipe_left_indicator);
                undo = (ImageView) view.findViewById(R.id.undo);
                progress = (ProgressBar) view.findViewById(R.id.item_swipe_progress);
                undoProgress = (ProgressBar) view.findViewById(R.id.undo_progress);
            }
        }

        /**
         * Needs a non-empty list when no card is displayed, because it reads the first element.
         * requestFeedItems only calls it with a non-empty payload.
         */
        public void addFeedUsers(List<FeedUser> feedUsers) {
            this.feedUsers.addAll(feedUsers);
            if (currentDisplayFeedUser == null) {
                currentDisplayFeedUser = feedUsers.get(0);
                updateCurrentUserDisplayName();
            }
            notifyDataSetChanged();
        }

        /**
         * Does nothing on an empty list. Otherwise it counts a swipe and keeps the popped card for
         * undo and getPreviousItem.
         */
        public void popFirstItem() {
            if (feedUsers.size() > 0) {
                feedSwipes++;
                lastSeenFeedUser = feedUsers.remove(0);
                notifyDataSetChanged();
            }
        }

        /**
         * Unions queued ids, pending decision ids and the displayed card's id, and the set removes
         * duplicates. Example: queue a, b; pending c; displayed a gives {a, b, c}.
         */
        public Set<String> computedOmitIds() {
            Set<String> omitIds = new HashSet<String>();
            for (FeedUser fu: feedUsers) {
                omitIds.add(fu.getObjectId());
            }
            for (String pendingDecIds: pendingDecisionUserId) {
                omitIds.add(pendingDecIds);
            }
            if (currentDisplayFeedUser != null) {
                omitIds.add(currentDisplayFeedUser.getObjectId());
            }

            return omitIds;
        }

        /**
         * Resets the ad counter with the list, and the static displayed card with it.
         */
        public void clear() {
            feedSwipes = 0;
            feedUsers.clear();
            currentDisplayFeedUser = null;
        }

        @Override
        public void notifyDataSetChanged() {
            // Removing all child views makes the swipe view lay the stack out again from the
            // current list. The container stays visible while a request is running, so it is
            // hidden only when the list is empty and nothing is loading.
            swipeView.removeAllViewsInLayout();
            super.notifyDataSetChanged();
            swipeContainer.setVisibility(feedUsers.isEmpty() && !feedRequestInProgress ? View.GONE : View.VISIBLE);
        }

        @Override
        public int getCount() {
            return feedUsers.size();
        }

        @Override
        public Object getItem(int i) {
            return feedUsers.get(i);
        }

        /**
         * Ids are not stable, so the swipe view cannot match old views to items by id.
         */
        @Override
        public long getItemId(int i) {
            return -1;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Builds or reuses a card view. The top card shows the last left-swiped user's thumbnail
         * as an undo button, drawn straight from the memory cache when present and otherwise
         * loaded with a progress spinner. Cards below the top start at scale 0.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.fragment_scroll_proper_item, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if (position == 0 && lastSeenFeedUser != null && lastSeenFeedUserSwipedLeft) {
                List<Bitmap> cachedBitmaps = MemoryCacheUtils.findCachedBitmapsForImageUri(lastSeenFeedUser.getProfile_pic_url(), ImageLoader.getInstance().getMemoryCache());

                Bitmap bitmap;
                if (!cachedBitmaps.isEmpty() && (bitmap = cachedBitmaps.get(0)) != null) {
                    // Wraps the cached bitmap with corner radius 40 and margin 0, matching the
                    // displayer used when it is loaded.
                    Drawable drawable = new RoundedBitmapDisplayer.RoundedDrawable(bitmap, 40, 0);
                    viewHolder.undo.setImageDrawable(drawable);
                    viewHolder.undoProgress.setVisibility(View.GONE);
                } else {
                    ImageLoader.getInstance().displayImage(
                            lastSeenFeedUser.getProfile_pic_url(),
                            viewHolder.undo,
                            CrushImageLoader.createDefaultDisplayOptions()
                                    .displayer(new RoundedBitmapDisplayer(40))
                                    .build(),
                            new ImageLoadingListenerImpl() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    viewHolder.undoProgress.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    viewHolder.undoProgress.setVisibility(View.GONE);
                                }
                            });
                }

                viewHolder.undo.setVisibility(View.VISIBLE);
                viewHolder.undo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        undoLastSwipedUser();
                    }
                });
            } else {
                viewHolder.undo.setVisibility(View.GONE);
            }

            viewHolder.feedUserVip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the VIP badge opens the VIP screen for users without VIP; VIP users
                    // see nothing happen.
                    if (currentUser.getIs_vip() < 1) {
                        startActivity(ProfileVip.getIntent(getActivity(), 0));
                    }
                }
            });

            FeedUser feedUser = (FeedUser) getItem(position);
            if (feedUser != null) {
                if (feedUser.getIs_vip() > 0) {
                    viewHolder.feedUserVip.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.feedUserVip.setVisibility(View.GONE);
                }
                ImageLoader.getInstance().displayImage(
                        feedUser.getProfile_pic_url(),
                        viewHolder.feedUser,
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                viewHolder.progress.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                viewHolder.progress.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                viewHolder.progress.setVisibility(View.GONE);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                viewHolder.progress.setVisibility(View.GONE);
                            }
                        });
            }

            // Cards after the first are drawn at zero scale, so only the top card is visible at
            // rest.
            if (position > 0) {
                convertView.setScaleX(0.0f);
                convertView.setScaleY(0.0f);
            }

            return convertView;
        }
    }

    /**
     * Runs only for a user whose gender is null or empty. The title is formatted with the gender
     * label in both placeholders. The dialog cannot be cancelled or dismissed by an outside touch,
     * so one of the two buttons must be chosen. Man stores male and seeks female, Woman stores
     * female and seeks male, and both then send the update.
     */
    private void addCheckGenderDialog(@Nullable final CurrentUser user) {
        if (user != null && (user.getGender() == null || TextUtils.isEmpty(user.getGender()))) {
            String title = String.format(getActivity().getString(R.string.NoGenderBirthdayEmail), getActivity().getString(R.string.Gender), getActivity().getString(R.string.Gender));
            TextView textView = new TextView(getActivity());
            textView.setText(title);
            textView.setTextSize(18);
            textView.setTextColor(Color.BLACK);
            textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
            textView.setPadding(ConvertUtils.dp2px(24), ConvertUtils.dp2px(16), ConvertUtils.dp2px(24), ConvertUtils.dp2px(16));

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setCustomTitle(textView)
                    .setMessage(R.string.you_need_to_pick_a_gender)
                    .setPositiveButton(R.string.Man, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            user.setGender("male");
                            if (user.getGender().equals("male")) {
                                user.setmWith("female");
                            } else if (user.getGender().equals("female")) {
                                user.setmWith("male");
                            }
                            addUpdateUser(user);
                        }
                    })
                    .setNegativeButton(R.string.Woman, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            user.setGender("female");
                            if (user.getGender().equals("male")) {
                                user.setmWith("female");
                            } else if (user.getGender().equals("female")) {
                                user.setmWith("male");
                            }
                            addUpdateUser(user);
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    private void addUpdateUser(@Nullable final CurrentUser user) {
        // Without a connection, it returns without sending and without a message, after the dialog
        // has already closed.
        if (!AppConnection.hasConnection(false)) {
            return;
        }

        if (user != null) {
            SpiceManager spiceManager = ((BaseActivity) getActivity()).getSpiceManager();

            ((BaseActivity) getActivity()).showFullScreenLoading(getString(R.string.updating_message));

            spiceManager.execute(new VelroTorUpdateUserRequestProcessor(user, getActivity(), false), new RequestListener<CurrentUserResponse>() {
                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    if (!isAdded()) return;
                    ((BaseActivity) getActivity()).hideFullScreenLoading();
                }

                @Override
                public void onRequestSuccess(CurrentUserResponse currentUserResponse) {
                    if (!isAdded()) return;
                    ((BaseActivity) getActivity()).hideFullScreenLoading();
                    if (currentUserResponse != null && currentUserResponse.getStatus().equals("ok")) {
                        SettingManager.getInstance().setCurrentUser(currentUserResponse.getPayload());
                        // On success a new instance replaces this one through the activity, which
                        // then loads its feed. Its constructor reads the updated current user.
                        MainVelroTorActivity main = (MainVelroTorActivity) getActivity();
                        main.changeContentFragment(new SwipeFragmentProper(), currentScrollFeedType);
                        main.changeContentData(currentScrollFeedType);
                    }
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared here and in onDestroy so the static flag does not report a screen whose views
        // are gone.
        isVisible = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isVisible = false;
    }

}
