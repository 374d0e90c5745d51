package com.evroren.lib.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evroren.lib.BaseFragment;
import com.evroren.lib.adapters.CrushesAdapter;
import com.evroren.lib.constants.FeedTypes;
import com.evroren.lib.manager.PersistentData;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.match.MatchUser;
import com.evroren.lib.model.user.CrushResponse;
import com.evroren.lib.model.user.FeedResponse;
import com.evroren.lib.model.user.FeedUser;
import com.evroren.lib.net.LoverListRequest;
import com.evroren.lib.net.MatchesRequest;
import com.evroren.lib.ui.LoversList;
import com.evroren.lib.ui.MainVelroTorActivity;
import com.evroren.lib.ui.chat.ChatScreen;
import com.evroren.lib.ui.views.JTextView;
import com.evroren.lib.utils.AppUtils;
import com.evroren.lib.utils.Log;
import com.evroren.lib.utils.bus.AppBusListener;
import com.evroren.lib.utils.bus.AppBusProvider;
import com.velrotor.ui.R;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Inbox list of matches. It is paged through MatchesRequest and refreshed by swipe, by the
 * "reloadCrushList" broadcast and by MatchUser events on the app bus.
 */
public class InboxFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    public static final int CRUSHES = 0;
    public static final int PAID_CRUSHES = 1;
    /**
     * Holds the feed payload handed to LoversList. It is assigned just before that activity is
     * started.
     */
    public static List<FeedUser> lovers;
    public static int typeCrush = CRUSHES;
    /**
     * Index of the next page to request. It is reset to 0 on refresh and incremented after every
     * successful response, even an empty one.
     */
    private int pageCrush = 0;
    /**
     * True while a MatchesRequest is in flight, so that scroll paging never starts a second one
     * and a refresh replaces its listener.
     */
    private boolean isLoading;
    /**
     * Set once a page comes back empty or not "ok". While set, scroll paging stops.
     */
    private boolean noMoreItems;
    /**
     * Set when the list is scrolled to the bottom. It is cleared only by a successful response or
     * by opening a chat.
     */
    private boolean loadingMore;
    /**
     * Page size. It is also the minimum row count before scroll paging can fire.
     */
    private int itemsPerPage = 20;
    private boolean shouldRefresh;
    /**
     * Blocks a second chat launch and any scroll paging while a chat opens. onActivityCreated and
     * onResume reset it.
     */
    private boolean startingChat;
    /**
     * Records whether the broadcast receiver was registered, so that unregistering happens only
     * after a registration.
     */
    private boolean isRegister;
    private MainVelroTorActivity activity;
    private View crushesFooterView;
    private ListView crushListView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private CrushesListener crushesRequestListener;
    private Button btnSayShalom;
    private JTextView textNoData;
    private BusListener busListener;
    private ArrayList<MatchUser> crushes;
    private CrushesAdapter crushAdapter;
    private LinearLayout load_view;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainVelroTorActivity. Any other activity throws ClassCastException
        // here.
        this.activity = (MainVelroTorActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach has already set activity, so the receiver can register here.
        registerReceiver();
        busListener = new BusListener();

        AppBusProvider.getInstance().registerBus(busListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_crushes, container, false);

        setupItems(rootView, inflater);

        listViewCrushClickAction();

        listViewCrushScrollAction();

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        startingChat = false;
        pageCrush = 0;
        // Marks the first page as loading before it is sent, so paging and refresh wait for it.
        isLoading = true;
        showLoad();
        // Dropping the cached CrushResponse makes the request go to the network.
        activity.getSpiceManager().removeDataFromCache(CrushResponse.class);
        // crushesRequestListener was created in setupItems during onCreateView, which runs before
        // this.
        activity.getSpiceManager().execute(new MatchesRequest(pageCrush, itemsPerPage, activity), crushesRequestListener);

    }

    @Override
    public void onResume() {
        super.onResume();
        startingChat = false;
        if (crushListView.getFooterViewsCount() == 0) {
            crushesFooterView.setVisibility(View.GONE);
            crushListView.addFooterView(crushesFooterView);
        }
        // Applies changes made in the chat screen (uncrush, block, last text) to the current list
        // before any refresh.
        recheckCrushList();
        if (LoversList.shalomsWasSend) {
            // The flag is cleared before refreshing, so the refresh runs once per set.
            LoversList.shalomsWasSend = false;
            refreshCrush();
        }

    }

    @SuppressLint("InflateParams")
    private void setupItems(View v, LayoutInflater inflater) {

        ImageView ivScroll = (ImageView) v.findViewById(R.id.iv_new_menu_scroll);
        ivScroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.changeContentData(FeedTypes.FEED_TYPE_SCROLL);
            }
        });
        textNoData = (JTextView) v.findViewById(R.id.text_crushes_nodata);
        crushListView = (ListView) v.findViewById(R.id.list_crushes);

        // A footer has no parent yet, so it is inflated with a null root. It is added before any
        // adapter is set.
        crushesFooterView = inflater.inflate(R.layout.listview_footer_loadmore, null, false);
        crushListView.addFooterView(crushesFooterView);

        crushesRequestListener = new CrushesListener();

        load_view = (LinearLayout) v.findViewById(R.id.load_view);
        btnSayShalom = (Button) v.findViewById(R.id.btn_say_shalom);
        btnSayShalom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateNetwork()) {
                    activity.getSpiceManager().removeDataFromCache(CrushResponse.class);
                    activity.getSpiceManager().execute(new LoverListRequest(0, 20, activity), new LoversListener());
                }

            }
        });

        // The list exists from the start, so the click, scroll and bus handlers can read it before
        // the first response.
        crushes = new ArrayList<>();

        mSwipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.lovers_list_shalomcontainer, R.color.lovers_list_shalomcontainer,
                R.color.lovers_list_shalomcontainer, R.color.lovers_list_shalomcontainer);

    }

    private void listViewCrushClickAction() {
        crushListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (!startingChat && position < crushes.size() && validateNetwork()) {
                    MatchUser user = crushes.get(position);

                    // The flag is raised after the launch call, in the same click handler, so a
                    // second tap that arrives while the chat opens is ignored.
                    ChatScreen.openScreen(getActivity(), user, false);

                    startingChat = true;
                    boolean isPaidMessage = user.isPaid();

                    // The user is stored by type, so that recheckCrushList and the bus listener
                    // can match the open conversation.
                    if (isPaidMessage) {
                        SettingManager.getInstance().setCurrentShalomUser(user);
                    } else {
                        SettingManager.getInstance().setCurrentCrushUser(user);
                    }
                    NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (nm != null) {
                        nm.cancel(SettingManager.getInstance().loadNotificationId());
                    }

                    // Paging is stopped and the footer removed while the chat screen takes over.
                    isLoading = false;
                    loadingMore = false;

                    crushListView.removeFooterView(crushesFooterView);
                }
            }
        });
    }

    private void listViewCrushScrollAction() {

        crushListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // No paging while the list is empty or a chat is opening.
                if (crushes != null && crushes.size() > 0 && !startingChat) {

                    int lastInScreen = firstVisibleItem + visibleItemCount;

                    // Pull-to-refresh works only when the first row is visible, so an upward
                    // scroll inside the list is not taken as a refresh.
                    if (firstVisibleItem == 0) {
                        if (mSwipeRefreshLayout != null)
                            mSwipeRefreshLayout.setEnabled(true);
                    } else {
                        if (mSwipeRefreshLayout != null)
                            mSwipeRefreshLayout.setEnabled(false);
                    }

                    // totalItemCount includes the footer. With 20 rows plus the footer it is 21,
                    // so first=16 and visible=5 gives 21 and triggers. A first page shorter than
                    // 20 rows never triggers.
                    if ((lastInScreen == totalItemCount) && !loadingMore && lastInScreen >= itemsPerPage) {

                        // Set even when no request is sent. Further triggers stay blocked until a
                        // success clears it.
                        loadingMore = true;

                        if (!isLoading && !noMoreItems) {

                            isLoading = true;
                            noMoreItems = false;

                            crushesFooterView.setVisibility(View.VISIBLE);
                            activity.getSpiceManager().removeDataFromCache(CrushResponse.class);
                            activity.getSpiceManager().execute(new MatchesRequest(pageCrush, itemsPerPage, activity), crushesRequestListener);

                        }
                    }
                }
            }
        });
    }

    /**
     * Restarts from page 0. shouldRefresh makes the response build a new adapter instead of
     * appending.
     */
    public void refreshCrush() {
        Log.i("Refresh Crush");
        pageCrush = 0;
        noMoreItems = false;
        if (crushes != null)
            crushes.clear();
        shouldRefresh = true;

        crushListView.setVisibility(View.INVISIBLE);
        showLoad();
        executeRefreshRequest();
    }
    private void executeRefreshRequest() {

        // If a request is already in flight, the spinner stops and its listener is replaced, so
        // that pending response is dropped and page 0 is requested again.
        if (!isLoading) {
            isLoading = true;
            activity.getSpiceManager().removeDataFromCache(CrushResponse.class);
            activity.getSpiceManager().execute(new MatchesRequest(pageCrush, itemsPerPage, activity), crushesRequestListener);
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
            crushesRequestListener = new CrushesListener();
            activity.getSpiceManager().removeDataFromCache(CrushResponse.class);
            activity.getSpiceManager().execute(new MatchesRequest(pageCrush, itemsPerPage, activity), crushesRequestListener);
        }
    }

    /**
     * Same reset as refreshCrush, but it shows the no-data text instead of the loader and does not
     * touch the spinner.
     */
    public void refreshBothTypeCrushes() {

        pageCrush = 0;
        if (crushes != null)
            crushes.clear();
        shouldRefresh = true;
        showNoData();

        if (!isLoading) {
            isLoading = true;

            activity.getSpiceManager().removeDataFromCache(CrushResponse.class);
            activity.getSpiceManager().execute(new MatchesRequest(pageCrush, itemsPerPage, activity), crushesRequestListener);
        }
    }
    private void registerReceiver() {

        if (crushFragmentReceiver != null && activity != null) {
            IntentFilter filter = new IntentFilter("reloadCrushList");
            activity.registerReceiver(crushFragmentReceiver, filter);
            isRegister = true;
        }
    }

    private void unregisterReceiver() {
        if (isRegister) {
            if (crushFragmentReceiver != null && activity != null) {
                activity.unregisterReceiver(crushFragmentReceiver);
                isRegister = false;
            }
        }
    }

    /**
     * Reconciles the list with the user stored when a chat was opened: removes them after an
     * uncrush or block, moves them to the top with their last text, and clears their unread flag.
     */
    private void recheckCrushList() {

        if (crushes != null && crushes.size() > 0) {

            MatchUser savedUser = SettingManager.getInstance().getCurrentCrushUser();

            if (savedUser != null && SettingManager.getInstance().getUserWasUncrush()) {
                for (int i = 0; i < crushes.size(); i++) {
                    MatchUser user = crushes.get(i);
                    // getUserId must be non-null on every listed user.
                    if (user != null && user.getUserId().equalsIgnoreCase(savedUser.getUserId())) {
                        crushes.remove(user);
                    }
                }
                SettingManager.getInstance().setUserWasUncrush(false);
            }

            if (savedUser != null && SettingManager.getInstance().getUserWasBlock()) {
                for (int i = 0; i < crushes.size(); i++) {
                    MatchUser user = crushes.get(i);
                    if (user != null && user.getUserId().equalsIgnoreCase(savedUser.getUserId())) {
                        crushes.remove(user);
                    }
                }
                SettingManager.getInstance().setUserWasBlock(false);
            }

            if (savedUser != null) {
                moveUnreadConversationUp(savedUser);
            }

            if (savedUser != null) {
                for (MatchUser user : crushes) {
                    if (user != null && user.getUserId().equalsIgnoreCase(savedUser.getUserId())) {
                        user.setUnreadMessagesFlag(false);
                    }
                }
            }

            if (crushAdapter != null) {
                crushAdapter.updateList(crushes);
            }

            // Cleared so that the same changes are not applied again on the next resume.
            SettingManager.getInstance().setCurrentCrushUser(null);

            if (crushes != null && crushes.size() == 0) {
                if (crushAdapter != null) {
                    crushAdapter.updateList(crushes);
                }
            }

            // Jumps to the top, where a moved conversation now sits.
            crushListView.setSelectionAfterHeaderView();
            if (crushes.isEmpty()) {
                showNoData();
            } else {
                hideNoData();
            }
        } else {
            showNoData();
        }
    }

    /**
     * Moves only the first matching entry to index 0 and copies over the saved last text.
     */
    private synchronized void moveUnreadConversationUp(MatchUser savedUser) {

        for (int i = 0; i < crushes.size(); i++) {
            MatchUser user = crushes.get(i);
            if (user != null && user.getUserId().equalsIgnoreCase(savedUser.getUserId())) {
                user.setLastText(savedUser.getLastText());
                crushes.remove(user);
                crushes.add(0, user);

                break;
            }
        }

    }

    /**
     * Only ever raises the new-messages state. It stops at the first unread entry.
     */
    private void checkHasNewMessages() {
        if (crushes != null) {
            for (int i = 0; i < crushes.size(); i++) {
                MatchUser user = crushes.get(i);
                if (user != null && user.isUnreadMessagesFlag()) {
                    SettingManager.getInstance().setHasNewMessages(true);
                    if (getActivity() != null) ((MainVelroTorActivity) getActivity()).changeRightActionButton(-1);

                    return;
                }
            }
        }
    }

    private void showLoad() {
        if (load_view != null && load_view.getVisibility() == View.GONE) {
            load_view.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoad() {
        if (load_view != null && load_view.getVisibility() == View.VISIBLE) {
            load_view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        // The swipe spinner stops at once. The fragment's own load view shows the reload after a
        // 100 ms delay.
        mSwipeRefreshLayout.setRefreshing(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (validateNetwork()) {
                    showLoad();
                    refreshCrush();
                } else {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        }, 100);
    }

    private void showNoData() {

        crushListView.setVisibility(View.GONE);
        textNoData.setText(getResources().getString(R.string.NoDataCrushes));
        textNoData.setVisibility(View.VISIBLE);
    }

    private void hideNoData() {
        textNoData.setVisibility(View.GONE);
        crushListView.setVisibility(View.VISIBLE);
    }

    /**
     * The dialog cannot be dismissed by touch or back. Only its two buttons close it.
     */
    public static void noDataDialog(final MainVelroTorActivity activity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.NoLovesTitle));
        builder.setMessage(activity.getString(R.string.NoLovesDesc));
        builder.setPositiveButton(activity.getString(R.string.GotoScroll), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (MainVelroTorActivity.menu != null) {
                    MainVelroTorActivity.menu.toggle();
                }
                activity.changeContentData(FeedTypes.FEED_TYPE_SCROLL);
            }
        });

        builder.setNegativeButton(activity.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.show();
    }

    /**
     * Result of the Say Shalom feed request. A non-empty payload opens LoversList, and an empty or
     * null payload shows noDataDialog.
     */
    public class LoversListener implements RequestListener<FeedResponse> {

        @Override
        public void onRequestFailure(SpiceException exception) {
            if (isAdded()) {
                exception.printStackTrace();

                btnSayShalom.setClickable(true);
            }
        }

        @Override
        public void onRequestSuccess(FeedResponse response) {

            if (isAdded()) {
                btnSayShalom.setClickable(true);

                // getStatus must be non-null. Any other status only hides the loader.
                if (response != null && response.getStatus().equals("ok")) {
                    if (response.getPayload() != null) {
                        List<FeedUser> receivedData = new ArrayList<FeedUser>(response.getPayload());
                        if (receivedData.size() == 0) {
                            noDataDialog((MainVelroTorActivity) getActivity());
                            return;
                        }
                        lovers = receivedData;
                        Intent i = new Intent(activity, LoversList.class);
                        startActivity(i);
                        activity.overridePendingTransition(0, R.anim.activity_slide_left);
                    } else {
                        noDataDialog((MainVelroTorActivity) getActivity());
                    }
                }
                hideLoad();
            }
        }
    }

    private class BusListener extends AppBusListener {

        /**
         * MAIN_ORDERED delivers on the main thread in posting order, so the list and adapter
         * change on the UI thread.
         */
        @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
        public void getMessage(@NonNull MatchUser data) {

            int foundPos = -1;
            for(int i = 0; i < crushes.size(); i++) {
                MatchUser item = crushes.get(i);
                if(item.getUserId().equals(data.getUserId())) {
                    foundPos = i;
                    break;
                }
            }

            if(foundPos != -1) {
                // The incoming object replaces the old entry and moves to the top.
                crushes.remove(foundPos);
                crushes.add(0, data);

                if (data.isPaid()) {

                    // A message for the conversation currently open updates the stored user
                    // instead of being queued as unread.
                    if(SettingManager.getInstance().getCurrentShalomUser() != null && data.getUserId().equals(SettingManager.getInstance()
                            .getCurrentShalomUser().getUserId())) {
                        SettingManager.getInstance().setCurrentShalomUser(data);
                    } else {
                        PersistentData.getInstance().unreadShalomsList.addNewMessageCrushIdList(data.getUserId(), data.getLastText());
                    }
                } else {

                    if(SettingManager.getInstance().getCurrentCrushUser() != null && data.getUserId().equals(SettingManager.getInstance()
                            .getCurrentCrushUser().getUserId())) {
                        SettingManager.getInstance().setCurrentCrushUser(data);
                    } else {
                        PersistentData.getInstance().unreadCrushesList.addNewMessageCrushIdList(data.getUserId(), data.getLastText());
                    }
                }
            } else {
                // An unknown sender is prepended and always queued as unread.
                crushes.add(0, data);

                if (data.isPaid()) {
                    PersistentData.getInstance().unreadShalomsList.addNewMessageCrushIdList(data.getUserId(), data.getLastText());
                } else {
                    PersistentData.getInstance().unreadCrushesList.addNewMessageCrushIdList(data.getUserId(), data.getLastText());
                }
            }

            if (crushAdapter != null) {
                crushAdapter.updateList(crushes);
            }

            checkHasNewMessages();
        }

    }

    public class CrushesListener implements RequestListener<CrushResponse> {

        @Override
        public void onRequestFailure(SpiceException exception) {

            if (isAdded() && this == crushesRequestListener) {
                mSwipeRefreshLayout.setRefreshing(false);
                isLoading = false;
                crushesFooterView.setVisibility(View.GONE);
                hideLoad();
                if (crushes == null || crushes.isEmpty()) {
                    showNoData();
                }
            }
        }

        @Override
        public void onRequestSuccess(CrushResponse response) {
            if (isAdded() && this == crushesRequestListener) {
                isLoading = false;

                // Cleared on every successful page, later pages included.
                PersistentData.getInstance().unreadCrushesList.clear();

                if (response != null && response.getStatus().equals("ok") && response.getPayload() != null && !response.getPayload().isEmpty()) {
                    if (crushes == null) {
                        crushes = new ArrayList<>();
                    }
                    crushes.addAll(response.getPayload());

                    crushesFooterView.setVisibility(View.GONE);
                } else {
                    noMoreItems = true;
                }

                // A new adapter is built for the first page, after a refresh, or when none is set.
                // Later pages reuse the existing adapter.
                if (crushListView.getAdapter() != null && !shouldRefresh && pageCrush != 0) {
                    if (crushAdapter != null) {
                        crushAdapter.updateList(crushes);
                    }
                } else {
                    crushAdapter = new CrushesAdapter(crushes, activity);
                    crushListView.setAdapter(crushAdapter);
                }

                loadingMore = false;
                shouldRefresh = false;
                pageCrush++;
                mSwipeRefreshLayout.setRefreshing(false);
                checkHasNewMessages();
                hideLoad();
                if (crushes == null || crushes.isEmpty()) {
                    showNoData();
                } else {
                    hideNoData();
                }
            }
        }
    }

    /**
     * Handles "reloadCrushList". If the most recent unread entry of the pushed type is already
     * listed, that row is updated in place and moved up. Otherwise the whole list reloads.
     */
    public BroadcastReceiver crushFragmentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String message = AppUtils.getInstance().getMessageFromPush(intent.getStringExtra("alert"));
            boolean isPaidMessage = AppUtils.getInstance().isTypeNewPaidMessage(intent.getExtras());

            Map.Entry<String, String> recent = (isPaidMessage ? PersistentData.getInstance().unreadShalomsList
                    : PersistentData.getInstance().unreadCrushesList).getRecent();

            boolean crushPresent = false;

            if (recent != null && message != null && crushes != null) {
                String userId = recent.getKey();
                for (MatchUser crushUser : crushes) {
                    if (crushUser.getUserId().equalsIgnoreCase(userId)) {
                        crushPresent = true;
                        crushUser.setUnreadMessagesFlag(true);
                        crushUser.setLastText(message);
                        // Changing the list inside a for-each is only safe here because the loop
                        // breaks right after. Continuing would throw
                        // ConcurrentModificationException.
                        crushes.remove(crushes.indexOf(crushUser));
                        crushes.add(0, crushUser);
                        break;
                    }
                }
            }

            if (crushPresent) {
                if (crushAdapter != null) {
                    crushAdapter.updateList(crushes);
                }
            } else {
                refreshCrush();
            }
        }
    };

    @Override
    public void onDestroy() {
        // Releases the bus listener and receiver registered in onCreate.
        super.onDestroy();

        AppBusProvider.getInstance().unregisterBus(busListener);
        unregisterReceiver();
    }
}
