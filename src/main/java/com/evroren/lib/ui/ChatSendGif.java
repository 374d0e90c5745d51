/*
 * Screen for browsing or searching Giphy GIFs in a grid, previewing one and sending it to a chat.
 * openScreen stores the match user and send callback in static fields before starting the
 * activity, and onCreate reads them. Results arrive page by page: requestItems issues a request,
 * and GifsRequestListener appends the results to GifsAdapter. performSearch resets the paging and
 * the list. Tapping a cell sets lastGiphySelected and opens the preview; the send button builds a
 * GIF Message from that selection, hands it to onSendActions and finishes.
 */
package com.evroren.lib.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.evroren.lib.BaseActivity;
import com.evroren.lib.model.chat.Message;
import com.evroren.lib.model.chat.MessageMetadata;
import com.evroren.lib.model.chat.MessageThumbnail;
import com.evroren.lib.model.match.MatchUser;
import com.evroren.lib.net.giphy.GiphyGetRequest;
import com.evroren.lib.net.giphy.GiphyGetResponse;
import com.evroren.lib.net.giphy.GiphyModel;
import com.evroren.lib.services.analitycs.AnalyticsTrackers;
import com.evroren.lib.ui.chat.common.IOnSendActions;
import com.evroren.lib.ui.chat.util.type.AppMessageType;
import com.evroren.lib.ui.views.AnimatedLoaderIv;
import com.evroren.lib.ui.views.EndlessScrollListener;
import com.evroren.lib.ui.views.TextWatcherImpl;
import com.evroren.lib.utils.KeyboardUtils;
import com.evroren.lib.utils.connection.AppConnection;
import com.velrotor.ui.R;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatSendGif extends BaseActivity {

    /**
     * Page size; requestItems uses page index times this as the offset, so page 2 starts at item
     * 40.
     */
    private final int PER_PAGE_ITEMS = 20;

    public static final String CHAT_USERNAME_KEY = "chat_username_key";

    // ---------------------------------------------------------------------------------------------

    private ImageView ivClearSearch;
    private EditText searchTerms;

    private FrameLayout layoutPreview;
    private ImageView ivPreviewGif;
    private ImageView ivClosePreview;
    private AnimatedLoaderIv pbPreviewGifLoader;

    /**
     * Index of the next page to request; requestItems increments it after every call, and
     * performSearch resets it to 0.
     */
    private int PAGE = 0;
    /**
     * Null until the first search, so the first load on opening the screen is sent with a null
     * query.
     */
    private String queryString;

    /**
     * Set only when a grid cell with a non-empty URL is tapped; the send button reads its id and
     * fixed-height URL.
     */
    private GiphyModel lastGiphySelected;

    /**
     * Passed through static fields rather than the intent; each openScreen call replaces both, and
     * they are cleared when this activity finishes.
     */
    private static MatchUser matchUser;
    private static IOnSendActions onSendActions;
    private GifsAdapter gifsAdapter;

    private LinearLayout loadProgress;
    private LinearLayout layoutNoData;

    // #############################################################################################
    // EVENTS METHODS
    // #############################################################################################

    public static void openScreen(@Nullable Activity activity, @Nullable MatchUser matchUser, @Nullable IOnSendActions onSendActions) {
        // Nothing happens without an activity or a connection, and the static fields are
        // overwritten only when the screen actually starts.
        if (activity != null && AppConnection.hasConnection(false)) {
            ChatSendGif.matchUser = matchUser;
            ChatSendGif.onSendActions = onSendActions;
            Intent mIntent = new Intent(activity, ChatSendGif.class);
            activity.startActivity(mIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_chat_send_gif);
        // Keeps the soft keyboard hidden on entry even though the screen contains a search field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        gifsAdapter = new GifsAdapter();
        loadProgress = (LinearLayout) findViewById(R.id.load_gifs_view);
        layoutNoData = (LinearLayout) findViewById(R.id.gifs_nodata);

        GridView gvGifs = (GridView) findViewById(R.id.gifs_gridview);
        gvGifs.setAdapter(gifsAdapter);

        // Each time the listener reports that the list is about to run out, the next page is
        // requested and appended.
        gvGifs.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onAboutToBeEmpty() {
                requestItems();
            }
        });

        gvGifs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The holder is the tag set in getView; cells without a URL are ignored, so no
                // preview opens and the selection is unchanged.
                GifsAdapter.ViewHolder holder = (GifsAdapter.ViewHolder) view.getTag();

                if (holder != null && !TextUtils.isEmpty(holder.gifUrl)) {
                    GiphyModel giphyModel = gifsAdapter.getItem(i);
                    lastGiphySelected = giphyModel;
                    openPreview(giphyModel);
                }
            }
        });

        ImageView back = (ImageView) findViewById(R.id.button_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        searchTerms = (EditText) findViewById(R.id.txtSearchTerms);
        searchTerms.addTextChangedListener(new TextWatcherImpl() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is visible only while the field has text; ivClearSearch is
                // assigned later in onCreate, before the user can type.
                ivClearSearch.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }
        });
        searchTerms.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Searches on key down of Search or Enter; returning true consumes the key so no
                // newline reaches the field.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN
                        && (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER)) {
                    performSearch();
                    return true;
                }

                return false;
            }
        });

        Button btnSend = (Button) findViewById(R.id.btnSendGif);
        // The label includes the match user's display name only when a match user was passed in.
        if (matchUser != null) btnSend.setText(String.format(getString(R.string.SendTo), matchUser.getUserDisplayName()));
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Message message = new Message();
                // Builds a GIF message whose thumbnail is the fixed-height rendition URL and whose
                // remote id is the Giphy id.
                message.setType(AppMessageType.MESSAGE_GIF.getType());
                message.setCreatedAt(new Date());

                MessageThumbnail messageThumbnail = new MessageThumbnail();
                messageThumbnail.setUrl(lastGiphySelected.getFixedHeight().getUrl());

                MessageMetadata messageMetadata = new MessageMetadata();
                messageMetadata.setThumbnail(messageThumbnail);
                messageMetadata.setRemoteId(lastGiphySelected.getId());

                message.setMetadata(messageMetadata);

                // Without a callback the message is dropped, but the screen still finishes.
                if (onSendActions != null) onSendActions.onSendGif(message);

                // finish the screen
                finish();
            }
        });

        layoutPreview = (FrameLayout) findViewById(R.id.layout_preview);
        ivPreviewGif = (ImageView) findViewById(R.id.ivPreviewGif);
        pbPreviewGifLoader = (AnimatedLoaderIv) findViewById(R.id.pbPreviewGifLoader);
        ivClosePreview = (ImageView) findViewById(R.id.ivClosePreview);
        ivClosePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closePreview();
            }
        });

        ivClearSearch = (ImageView) findViewById(R.id.ivClearSearch);
        ivClearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearSearch();
            }
        });

        // Initial load: page 0 with the current, still null, query.
        showLoading();
        requestItems();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels image loads Ion started with this activity as context once the screen is no
        // longer visible.
        Ion.getDefault(this).cancelAll(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static fields are cleared only when the activity is really finishing, so a
        // recreation such as rotation keeps them.
        if (isFinishing()) {
            matchUser = null;
            onSendActions = null;
        }
        System.gc();
    }

    // #############################################################################################

    private void openPreview(GiphyModel giphyModel) {
        layoutPreview.setVisibility(View.VISIBLE);
        pbPreviewGifLoader.setVisibility(View.VISIBLE);

        Ion.with(ivPreviewGif)
                .load(giphyModel.getFixedHeight().getUrl())
                .setCallback(new FutureCallback<ImageView>() {
                    @Override
                    public void onCompleted(Exception e, ImageView result) {
                        // The loader is hidden whether the load succeeded or failed, because the
                        // exception is not checked.
                        pbPreviewGifLoader.setVisibility(View.GONE);
                    }
                });

    }

    private void closePreview() {
        layoutPreview.setVisibility(View.GONE);
        // Resets the image to the placeholder so the next preview does not briefly show the
        // previous GIF; the selection itself stays set.
        ivPreviewGif.setImageResource(R.drawable.empty_giphy);
    }

    private void performSearch() {
        KeyboardUtils.hideSoftKeyboard(this);

        searchTerms.clearFocus();
        // An empty field is still sent as a search, with an empty query string.
        queryString = this.searchTerms.getText().toString();
        PAGE = 0;

        gifsAdapter.clear();
        AnalyticsTrackers.getInstance().gaEvent("chat", "search giphy");

        showLoading();
        // Every page request shares this cache key, so cancelling by it stops any in-flight page
        // from the old query before it is appended to the new results.
        getSpiceManager().cancel(GiphyGetRequest.class, GiphyGetRequest.class.getSimpleName());
        requestItems();
    }

    private void clearSearch() {
        searchTerms.setText("");
        // Clearing re-runs the search only if a non-empty query was active; otherwise it just
        // empties the field.
        if (!TextUtils.isEmpty(queryString)) {
            performSearch();
        }
    }

    private void requestItems() {
        // Postfix increment: successive calls use offsets 0, 20 and 40, and the page advances even
        // if the request later fails.
        final GiphyGetRequest request = new GiphyGetRequest(PER_PAGE_ITEMS, PAGE++ * PER_PAGE_ITEMS, queryString);
        getSpiceManager().execute(request, GiphyGetRequest.class.getSimpleName(), -1L, new GifsRequestListener());
    }

    private class GifsRequestListener implements RequestListener<GiphyGetResponse> {

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            if (!isFinishing()) {
                // On failure the no-data view shows only if nothing has loaded yet, so earlier
                // pages stay visible.
                hideLoading();
                shouldShowEmptyResultsMessage();
            }
        }

        @Override
        public void onRequestSuccess(GiphyGetResponse giphyGetResponse) {
            if (!isFinishing()) {
                hideLoading();
                // Results are appended, not replaced; performSearch is what clears the list for a
                // new query.
                gifsAdapter.addItems(giphyGetResponse.getData());
                shouldShowEmptyResultsMessage();
            }
        }

    }

    private void shouldShowEmptyResultsMessage() {
        // The no-data view is visible only when the adapter holds zero items.
        layoutNoData.setVisibility(gifsAdapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void showLoading(){

        loadProgress.setVisibility(View.VISIBLE);
    }

    private void hideLoading(){

        loadProgress.setVisibility(View.GONE);
    }

    private class GifsAdapter extends BaseAdapter {

        private List<GiphyModel> gifs = new ArrayList<>();

        void addItems(List<GiphyModel> items) {
            gifs.addAll(items);
            notifyDataSetChanged();
        }

        public void clear() {
            gifs.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return gifs.size();
        }

        @Override
        public GiphyModel getItem(int i) {
            return gifs.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports the same id; hasStableIds returns false, so the grid does not rely
            // on ids.
            return -1;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.cell_send_gif, viewGroup, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            GiphyModel giphyModel = getItem(i);
            // The original-size URL is stored only so the click handler can tell the cell has
            // content; the cell itself shows the fixed-height rendition.
            holder.gifUrl = giphyModel.getOriginal().getUrl();
            // Recycled views may still show a previous GIF, so the placeholder and loader are
            // reset before the new load.
            holder.imageView.setImageResource(R.drawable.empty_giphy);
            holder.loadProgress.setVisibility(View.VISIBLE);

            // A final copy lets the completion callback hide this holder's loader.
            final ViewHolder currentHolder = holder;

            Ion.with(holder.imageView)
                    .load(giphyModel.getFixedHeight().getUrl())
                    .setCallback(new FutureCallback<ImageView>() {
                        @Override
                        public void onCompleted(Exception e, ImageView result) {
                            currentHolder.loadProgress.setVisibility(View.GONE);
                        }
                    });

            return view;
        }

        private class ViewHolder {

            private ImageView imageView;
            private ProgressBar loadProgress;
            private String gifUrl;

            ViewHolder(View v) {
                loadProgress = (ProgressBar) v.findViewById(R.id.load_progress);
                imageView = (ImageView) v.findViewById(R.id.imageview);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // not use the animation
        overridePendingTransition(0,0);
    }
}
