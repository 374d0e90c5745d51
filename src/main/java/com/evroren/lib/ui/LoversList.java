/*
 * Shows the user's admirers as a paged, endlessly scrolling list, backed by the static lovers list
 * that other screens can read. On start the list is seeded from InboxFragment.lovers when that
 * list has users; otherwise page 0 is fetched with LoverListRequest. Each later page is requested
 * when the list scrolls to its bottom. Every fetched page goes through processRequest, which
 * merges it, updates the load-more footer and adapter, and advances page. Row taps open a chat,
 * the VIP purchase screen or a DecisionRequest; a decision that yields a match opens
 * MatchActivity.
 */
package com.evroren.lib.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.target.Target;
import com.evroren.lib.BaseActivity;
import com.evroren.lib.manager.PersistentData;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.match.MatchUser;
import com.evroren.lib.model.user.CrushResponse;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.model.user.DecisionResponse;
import com.evroren.lib.model.user.FeedResponse;
import com.evroren.lib.model.user.FeedUser;
import com.evroren.lib.net.DecisionRequest;
import com.evroren.lib.net.LoverListRequest;
import com.evroren.lib.ui.buy.ProfileVip;
import com.evroren.lib.ui.chat.ChatScreen;
import com.evroren.lib.ui.fragments.InboxFragment;
import com.evroren.lib.ui.views.JTextView;
import com.evroren.lib.utils.AppUtils;
import com.evroren.lib.utils.image.AppLoadImage;
import com.velrotor.ui.R;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LoversList extends BaseActivity {

    private ListView lovers_listview;
    private ImageView button_lovers_back;

    // Data
    public static List<FeedUser> lovers;

    /**
     * Created once in processRequest over the lovers list itself, so later additions to lovers
     * appear after notifyDataSetChanged.
     */
    private LoversAdapter adapter;
    /**
     * True while a page request is in flight; the scroll handler and onStart set it, and both
     * listener callbacks clear it.
     */
    private boolean isLoading;
    private LoversListener loverListener;
    /**
     * Zero-based index of the next page to request; processRequest increments it after each
     * handled page, including the one reused from the inbox.
     */
    private int page;
    /**
     * Page size sent to LoverListRequest; processRequest also uses it to decide whether more pages
     * may follow.
     */
    private int itemsPerPage = 20;
    private JTextView textNoData;
    private FeedUser user = null;
    private CurrentUser currentUser;
    private LinearLayout load_view;
    /**
     * Object id of the last user whose chat or profile was opened; checkUserActions removes that
     * user once ChatScreen reports a successful send.
     */
    private String clickUserID;
    /**
     * Static flags read elsewhere: isVisible is true between setupItems and onDestroy, and
     * shalomsWasSend is set after a successful send is noticed on resume.
     */
    public static boolean isVisible, shalomsWasSend;
    private View footerView;
    /**
     * Mirrors whether footerView is attached; it starts true because setupItems attaches the
     * footer.
     */
    private boolean footerShown;
    /**
     * When true, processRequest builds a fresh adapter instead of notifying the old one; it is
     * reset after each handled page.
     */
    private boolean shouldRefresh;
    /**
     * Set when a fetched page comes back empty; it stops the scroll handler from requesting more.
     */
    private boolean noMoreItems;
    /**
     * Guards the bottom-of-list trigger so one request is sent per arrival at the bottom, not one
     * per scroll callback.
     */
    private boolean loadingMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lovers);
        // Read here and again in onResume, so the VIP check in a row click uses the settings as
        // they are after returning from another screen.
        currentUser = SettingManager.getInstance().getCurrentUser();

        // setupItems must run first, because it assigns button_lovers_back, which backButton uses.
        setupItems();
        backButton();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Attached on every start; the new listener replaces the previous one.
        listViewScrollAction();

        // Takes the inbox list by reference, not as a copy, so removals made here also change
        // InboxFragment.lovers. In processRequest every element is already contained, so nothing
        // is appended, but page still moves to 1. For example, with 20 inbox users, 20 % 20 == 0
        // keeps the footer and the next scroll asks for page 1.
        if (lovers == null && InboxFragment.lovers != null && !InboxFragment.lovers.isEmpty()) {
            lovers = InboxFragment.lovers;
            processRequest(lovers);
        }
        // Runs only when nothing is cached: it resets paging and drops cached CrushResponse data
        // before requesting page 0. A non-empty list left from an earlier start triggers no
        // request.
        if (lovers == null || lovers.size() == 0) {
            page = 0;
            isLoading = true;
            showLoad();
            getSpiceManager().removeDataFromCache(CrushResponse.class);
            getSpiceManager().execute(new LoverListRequest(page, itemsPerPage,
                    this), loverListener);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        currentUser = SettingManager.getInstance().getCurrentUser();
        // Picks up any send made in ChatScreen while this screen was in the background.
        checkUserActions();
    }

    /**
     * Only acts when ChatScreen reports a successful send. It removes the first user whose id
     * equals clickUserID, so a null clickUserID removes nothing. If that leaves the list empty, it
     * shows the no-data text and dialog, and then clears the ChatScreen flag so the same send is
     * handled once.
     */
    private void checkUserActions() {
        if (ChatScreen.sentShalomSucc) {
            if (lovers != null) {
                for (int i = 0; i < lovers.size(); i++) {
                    // Reuses the user field as the loop variable; after the loop it holds the last
                    // user inspected.
                    user = lovers.get(i);
                    if (user != null
                            && user.getObjectId().equals(clickUserID)) {
                        lovers.remove(user);
                        break;
                    }
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    if (lovers != null && lovers.isEmpty()) {
                        textNoData.setVisibility(View.VISIBLE);
                        hideLoad();
                        noDataDialog();
                    }
                }

            }

            ChatScreen.sentShalomSucc = false;
            // Set even when lovers is null, so other screens learn that a send happened.
            shalomsWasSend = true;
        }

    }

    /**
     * Finds the views and attaches the load-more footer before any adapter is set, which older
     * ListView versions require.
     */
    private void setupItems() {
        isVisible = true;
        lovers_listview = (ListView) findViewById(R.id.lovers_listview);
        button_lovers_back = (ImageView) findViewById(R.id.button_back);
        loverListener = new LoversListener();
        textNoData = (JTextView) findViewById(R.id.text_lovers_nodata);
        footerShown = true;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            footerView = inflater.inflate(
                    R.layout.listview_footer_loadmore, null, false);
        }
        lovers_listview.addFooterView(footerView);
        load_view = (LinearLayout) findViewById(R.id.load_lovers_view);
    }

    /**
     * The header back button goes through the same onBackPressed path as the system back key.
     */
    private void backButton() {
        button_lovers_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Pages on reaching the bottom. totalItemCount counts the footer, so with 20 users and the
     * footer, 21 items, a view showing items 15 to 20 gives 15 + 6 == 21 and triggers the request
     * for the current page.
     */
    private void listViewScrollAction() {
        lovers_listview.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // No paging before the first page has filled the list; an empty list is handled by
                // onStart instead.
                if (lovers != null && lovers.size() > 0) {
                    if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
                        // loadingMore blocks repeated triggers while the list sits at the bottom.
                        // It is cleared when the request answers or fails.
                        if (!loadingMore) {
                            loadingMore = true;
                            // loadingMore is already set here, so while a request is pending or
                            // the last page was empty, further bottom hits send nothing.
                            if (!isLoading && !noMoreItems) {
                                isLoading = true;
                                noMoreItems = false;
                                getSpiceManager().removeDataFromCache(
                                        CrushResponse.class);
                                getSpiceManager().execute(
                                        new LoverListRequest(page, itemsPerPage,
                                                LoversList.this), loverListener);
                            }
                        }

                    }
                }
            }
        });
    }

    /**
     * Toggles the full-screen loading view only when it is in the opposite state; load_view may
     * still be null if called before setupItems.
     */
    private void showLoad() {
        if (load_view != null && load_view.getVisibility() == View.GONE)
            load_view.setVisibility(View.VISIBLE);
    }

    private void hideLoad() {
        if (load_view != null && load_view.getVisibility() == View.VISIBLE)
            load_view.setVisibility(View.GONE);
    }

    /**
     * Clearing the static list means the next opening starts again from the inbox list or page 0,
     * and isVisible tells other screens this one is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        isVisible = false;
        lovers = null;
        clickUserID = null;
        hideLoad();
    }

    /**
     * Cannot be dismissed by back or an outside touch; its only button leaves the screen through
     * onBackPressed.
     */
    private void noDataDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.NoLovesTitle));
        builder.setMessage(getString(R.string.NoLovesDesc));
        builder.setPositiveButton(getString(R.string.GotoScroll),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onBackPressed();
                    }
                }
        );
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.show();

    }

    /* Main request handle. */

    public class LoversListener implements RequestListener<FeedResponse> {
        /**
         * Called for a failed page request. Clearing the flags lets a later bottom hit retry the
         * same page, because page is not advanced. The no-data text appears only when the very
         * first page failed.
         */
        @Override
        public void onRequestFailure(SpiceException exception) {
            // Skips view work once the activity is closing, since the response can arrive after
            // the user has left.
            if (!isFinishing()) {
                exception.printStackTrace();
                // Clearing isLoading and loadingMore lets a later scroll retry.
                isLoading = false;
                loadingMore = false;
                hideLoad();
                if (page == 0) {
                    textNoData.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Only a response with status "ok" and a payload reaches processRequest. Any other answer
         * just clears the flags and the spinner, leaving page and noMoreItems unchanged.
         */
        @Override
        public void onRequestSuccess(FeedResponse response) {
            if (!isFinishing()) {
                isLoading = false;
                loadingMore = false;
                if (response != null
                        && response.getStatus().equals("ok")) {
                    if (response.getPayload() != null) {
                        if (response.getPayload() != null) {
                            // The payload is copied, so lovers, which may become this list, does
                            // not share storage with the response object.
                            List<FeedUser> receivedData = new ArrayList<>(
                                    response.getPayload());
                            processRequest(receivedData);
                        }
                    }
                }
                hideLoad();
            }
        }

    }

    /**
     * Handles one page of users: it merges them into lovers, updates the footer and adapter, and
     * advances page. An empty first page instead shows the no-data state and the dialog and
     * returns early, without touching the adapter or page.
     */
    private void processRequest(List<FeedUser> pageUsers) {
        // Any empty or null page marks the end, so later bottom hits stop requesting.
        noMoreItems = (pageUsers == null || pageUsers.size() == 0) ? true : false;
        if (page == 0 && (pageUsers == null || pageUsers.size() == 0)) {
            lovers_listview.setVisibility(View.INVISIBLE);
            textNoData.setVisibility(View.VISIBLE);
            hideLoad();
            noDataDialog();
            return;
        }
        lovers_listview.setVisibility(View.VISIBLE);
        textNoData.setVisibility(View.INVISIBLE);
        // New users are merged without duplicates, as judged by FeedUser.equals. When called from
        // onStart, pageUsers is the same list as lovers, so every element is already contained and
        // nothing is appended.
        if (lovers != null && lovers.size() > 0) {
            if (pageUsers != null) {
                for (FeedUser FeedUser : pageUsers) {
                    if (!lovers.contains(FeedUser)) {
                        lovers.add(FeedUser);
                    }
                }
            }
        } else {
            // On the first page the received list itself becomes lovers, and the adapter created
            // below wraps that same list.
            lovers = pageUsers;
        }
        // Re-attaches the footer when the total is an exact multiple of the page size, e.g. 40
        // users after two full pages. Removing it first keeps it from being attached twice.
        if (pageUsers != null
                && lovers != null
                && lovers.size() % itemsPerPage == 0
                && lovers.size() > 0
                && pageUsers.size() > 0) {
            lovers_listview.removeFooterView(footerView);
            lovers_listview.addFooterView(footerView);
            footerShown = true;
        }
        // A short page means no more data, e.g. a page of 7 against itemsPerPage 20, so the footer
        // is detached. An empty page also lands here.
        if (footerShown && (pageUsers == null || pageUsers.size() < itemsPerPage)) {
            lovers_listview.removeFooterView(footerView);
            footerShown = false;
        }
        // The adapter is created once, or again when shouldRefresh is set; otherwise the shared
        // list has already changed in place and only needs a notify.
        if (lovers_listview.getAdapter() == null || shouldRefresh) {
            adapter = new LoversAdapter(lovers);
            lovers_listview.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        loadingMore = false;
        shouldRefresh = false;
        page++;
    }

    /**
     * Row adapter over the lovers list; it inflates rows itself, so the resource id passed to
     * super is unused.
     */
    private class LoversAdapter extends ArrayAdapter<FeedUser> {

        LoversAdapter(List<FeedUser> users) {
            super(LoversList.this, 0, users);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView,
                            @NonNull ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.lovers_list_row, parent, false);
            }
            // A new holder is filled on every call, so views are looked up again even for recycled
            // rows.
            CrushHolder holder = new CrushHolder();
            FeedUser FeedUser = getItem(position);
            setupHolder(holder, convertView);
            initHolder(holder, FeedUser);
            return convertView;
        }

        private void setupHolder(CrushHolder holder, View row) {
            if (holder != null) {
                holder.userName = (JTextView) row
                        .findViewById(R.id.lover_name_textview);
                holder.userReligion = (JTextView) row
                        .findViewById(R.id.lover_religous_orientation_textview);
                holder.profilePic = (ImageView) row
                        .findViewById(R.id.lover_prof_pic);
                holder.say_shalom_container = (FrameLayout) row
                        .findViewById(R.id.lover_say_shalom_container);
                holder.imageLoad = (ProgressBar) row
                        .findViewById(R.id.image_load_progress);
                holder.sayShalomTitle = (JTextView) row
                        .findViewById(R.id.say_shalom_title);
                // Splits the title at its first space onto two lines, e.g. "A B" becomes "A",
                // newline, "B". A recycled row already holds the separator, so it is not split
                // again.
                String shalomTitle = holder.sayShalomTitle.getText().toString();
                if (!shalomTitle.contains(System.getProperty("line.separator"))) {
                    holder.sayShalomTitle.setText(shalomTitle
                            .replaceFirst(" ", System.getProperty("line.separator")));
                }
            }
        }

        /**
         * Binds one user to a row. It shows name plus age, an optional localized religion line
         * with the Roots label, and the gender default picture while the real one loads. It also
         * wires the two click actions.
         */
        private void initHolder(final CrushHolder holder, final FeedUser user) {
            if (holder != null) {
                holder.userName
                        .setText(user.getDisplayName()
                                + ", "
                                + AppUtils.getInstance().parseAge(
                                user.getBirthday()));
                if (user.getHowJew() != null && !user.getHowJew().equals("")) {
                    String roots = PersistentData.getInstance()
                            .getLocalizedStatus(LoversList.this,
                                    R.array.religions, user.getHowJew());
                    String rootsStr;
                    // The "Roots: " prefix is added only when that string resource is non-empty,
                    // so an empty label leaves just the localized value.
                    if (!TextUtils.isEmpty(getString(R.string.Roots))) {
                        rootsStr = getString(R.string.Roots) + ": ";
                    } else {
                        rootsStr = "";
                    }
                    holder.userReligion.setText(rootsStr + roots.trim());
                } else {
                    holder.userReligion.setText("");
                }

                holder.profilePic.setImageResource(AppLoadImage.getInstance().getDefaultImageRes(user.getGender()));
                holder.imageLoad.setVisibility(View.VISIBLE);
                // Both callbacks only hide the spinner and return false, so Glide still sets the
                // loaded image or its error drawable on the view.
                AppLoadImage.getInstance().loadImageWithGender(user.getProfile_pic_url(), user.getGender(), holder.profilePic, new com.bumptech.glide.request.RequestListener() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                        holder.imageLoad.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        holder.imageLoad.setVisibility(View.GONE);
                        return false;
                    }
                });

                shalomAction(holder.say_shalom_container, user);
                goProfile(holder.profilePic, user);
            }
        }

        /**
         * Records clickUserID first, so a later successful send removes this user on resume. A
         * user who is not loving opens a paid chat for VIP members (is_vip == 1) or the VIP
         * purchase screen for others. A loving user triggers a crush DecisionRequest whose
         * listener may open the match screen.
         */
        private void shalomAction(FrameLayout say_shalom_container,
                                  final FeedUser user) {
            say_shalom_container.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Does nothing at all when there is no connection; the false argument is
                    // passed through to hasInternetConnection.
                    if (hasInternetConnection(false)) {
                        clickUserID = user.getObjectId();
                        if (!user.isIs_loving()) {
                            if(currentUser.getIs_vip() == 1){
                                MatchUser matchModel = new MatchUser();
                                matchModel.setUserId(user.getObjectId());
                                matchModel.setIsPaid(1);
                                matchModel.setMatchId(null);
                                matchModel.setUserDisplayName(user.getDisplayName());
                                matchModel.setUserProfilePicUrl(user.getProfile_pic_url());
                                matchModel.setGender(user.getGender());
                                ChatScreen.openScreen(LoversList.this, matchModel, true);
                            } else {
                                Intent intent = new Intent(LoversList.this, ProfileVip.class);
                                startActivity(intent);
                            }
                        } else {
                            getSpiceManager().execute(
                                    new DecisionRequest(user.getObjectId(), user
                                            .isAd(), user.getDisplayName(), user
                                            .getMessage(), user
                                            .getProfile_pic_url(), DecisionRequest.CRUSH_REQUEST,
                                            LoversList.this),
                                    new DecisionRequestListener(user));

                        }

                    }

                }
            });
        }

        /**
         * Opens the profile screen with the user id and a feed type extra, using a fade
         * transition; clickUserID is recorded here too.
         */
        private void goProfile(ImageView profilePic, final FeedUser user) {
            profilePic.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (hasInternetConnection(false)) {
                        clickUserID = user.getObjectId();
                        Intent userProfileIntent = new Intent(
                                LoversList.this, SwipeUserInfo.class);
                        userProfileIntent.putExtra("user_id",
                                user.getObjectId());
                        userProfileIntent.putExtra("feedType",
                                5);
                        startActivity(userProfileIntent);
                        overridePendingTransition(R.anim.fade_in,
                                R.anim.fade_out);

                    }

                }
            });
        }

        /**
         * Plain holder for one row's views; it is filled by setupHolder and read by initHolder.
         */
        class CrushHolder {
            public JTextView userName;
            public JTextView userReligion;
            public ImageView profilePic;
            public FrameLayout say_shalom_container;
            public JTextView sayShalomTitle;
            public ProgressBar imageLoad;

        }
    }

    /**
     * Keeps the tapped user so the match screen can use that name, and that picture when the
     * response has none.
     */
    public class DecisionRequestListener implements
            RequestListener<DecisionResponse> {
        private FeedUser decidedOnUser;

        public DecisionRequestListener(FeedUser decidedOnUser) {
            this.decidedOnUser = decidedOnUser;
        }

        /**
         * A failed decision only logs while the activity is alive; no view changes.
         */
        @Override
        public void onRequestFailure(SpiceException exception) {
            if (!isFinishing()) {
                exception.printStackTrace();
            }
        }

        /**
         * Opens the match screen only for an "ok" response whose payload reports a match; a
         * decision without a match changes nothing on screen. The new match is stamped with the
         * current time, 100 percent remaining and an expiry of "10" in the Days unit string.
         */
        @Override
        public void onRequestSuccess(DecisionResponse arg0) {
            if (!isFinishing()) {

                if (arg0 != null
                        && arg0.getStatus().equals("ok")) {
                    if (arg0.getPayload().isIs_match()) {// Show match
                        // screen
                        MatchUser matchModel = new MatchUser();
                        matchModel.setUserId(arg0.getPayload()
                                .getTo_user_id());
                        matchModel.setMatchId(arg0.getPayload()
                                .getMatch_id());
                        matchModel.setUserDisplayName(decidedOnUser
                                .getDisplayName());
                        // The response's picture wins; an empty one falls back to the picture from
                        // the list row.
                        if (!TextUtils.isEmpty(arg0.getPayload().getProfile_pic_url())) {
                            matchModel.setUserProfilePicUrl(arg0.getPayload().getProfile_pic_url());
                        } else {
                            matchModel.setUserProfilePicUrl(decidedOnUser.getProfile_pic_url());
                        }
                        matchModel.setAdMatch(arg0.getPayload().getAd_match());
                        matchModel.setMatchedAgo(arg0.getPayload().getMatched_ago());
                        matchModel.setMatchedAgoUnit(arg0.getPayload().getMatched_ago_unit());
                        matchModel.setLastText(arg0.getPayload().getText());
                        matchModel.setAdMatch(arg0.getPayload().getAd_match());
                        matchModel.setMatchedOn(new Date());
                        matchModel.setPercentageToExpire(100);
                        matchModel.setTimeToExpire(String.valueOf(10));
                        matchModel.setTimeToExpireUnit(LoversList.this.getString(R.string.Days));
                        MatchActivity.openScreen(LoversList.this, matchModel, false, false);
                    }

                }
            }

        }
    }

}
