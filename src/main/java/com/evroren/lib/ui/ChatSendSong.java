/*
 * Activity that lets the user pick a song and send it into a chat. It opens with a featured list,
 * switches to paged search results when the user submits a query, and returns to the featured list
 * when the query is cleared; both feed the inner SongsAdapter shown in a grid. Tapping a cell
 * remembers that song and opens a preview overlay, where a clip can be streamed through the media
 * player held by PersistentData while audio focus is held. The send button turns the remembered
 * song into a song-type Message, passes it to the callback stored by openScreen, then finishes.
 * openScreen must run first, because the target user and the callback live in static fields that
 * onDestroy clears once the activity finishes.
 */
package com.evroren.lib.ui;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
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
import android.widget.Toast;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.evroren.lib.BaseActivity;
import com.evroren.lib.manager.PersistentData;
import com.evroren.lib.model.chat.Message;
import com.evroren.lib.model.chat.MessageMetadata;
import com.evroren.lib.model.chat.MessageThumbnail;
import com.evroren.lib.model.match.MatchUser;
import com.evroren.lib.net.giphy.GiphyGetRequest;
import com.evroren.lib.net.spotify.SpotifyFeaturedResponse;
import com.evroren.lib.net.spotify.SpotifyGetFeaturedResponse;
import com.evroren.lib.net.spotify.SpotifyGetSearchRequest;
import com.evroren.lib.net.spotify.SpotifyMetadata;
import com.evroren.lib.net.spotify.SpotifySong;
import com.evroren.lib.net.spotify.SpotifyThumbnail;
import com.evroren.lib.net.spotify.search.SpotifyImages;
import com.evroren.lib.net.spotify.search.SpotifyItems;
import com.evroren.lib.net.spotify.search.SpotifyResponse;
import com.evroren.lib.services.analitycs.AnalyticsTrackers;
import com.evroren.lib.ui.chat.common.IOnSendActions;
import com.evroren.lib.ui.chat.util.type.AppMessageType;
import com.evroren.lib.ui.views.EndlessScrollListener;
import com.evroren.lib.ui.views.JTextView;
import com.evroren.lib.ui.views.TextWatcherImpl;
import com.evroren.lib.utils.KeyboardUtils;
import com.evroren.lib.utils.Log;
import com.evroren.lib.utils.connection.AppConnection;
import com.evroren.lib.utils.image.AppLoadImage;
import com.velrotor.ui.R;
import com.octo.android.robospice.persistence.exception.SpiceException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatSendSong extends BaseActivity {

    public static final  String                      CHAT_USERNAME_KEY         = "chat_username_key";
    private static final int                         PER_PAGE_ITEMS            = 20;
    /**
     * Static so that openScreen can hand it to the new instance without intent extras; it is also
     * used for the send button label.
     */
    private static       MatchUser                   matchUser;
    /**
     * Receives the built message on send; it is kept static for the same reason as matchUser.
     */
    private static       IOnSendActions              onSendActions;
    private              EditText                    searchTerms;
    private              ImageView                   ivClearSearch;
    private              LinearLayout                loadProgress;
    private              LinearLayout                layoutNoData;
    private              FrameLayout                 layoutPreview;
    private              ImageView                   ivSongControl;
    private              ImageView                   ivPreviewSong;
    private              JTextView                   txtSongArtist;
    private              JTextView                   txtSongTitle;
    private              ImageView                   ivClosePreview;
    private              FrameLayout                 pbPreviewSongLoader;
    /**
     * Index of the next search page to request; requestSearchItems uses it and then increments it,
     * and performSearch resets it to 0.
     */
    private              int                         PAGE                      = 0;
    /**
     * True only while the preview overlay is open; the play control ignores taps otherwise.
     */
    private              boolean                     isPreviewMode             = false;
    /**
     * Song last tapped in the grid; the play control and the send button both read it.
     */
    private              SpotifySong                 lastSongSelected;
    private              AudioManager                audioManager;
    /**
     * Built anew each time playback starts, and kept so that stop, completion and onStop can
     * abandon the same focus request.
     */
    private              AudioManager.OnAudioFocusChangeListener audioFocus;
    /**
     * Search text currently in effect; null or empty means the featured list is showing, which
     * turns off paging and lets featured results through.
     */
    private              String                      queryString;
    private              SongsAdapter                songsAdapter;
    /**
     * Open new Screen
     *
     * @param activity Calling activity
     */
    public static void openScreen(@Nullable Activity activity, @Nullable MatchUser matchUser, @Nullable IOnSendActions onSendActions) {
        // Does nothing when there is no activity or no connection, so the screen never opens
        // offline.
        if (activity != null && AppConnection.hasConnection(false)) {
            // A later call overwrites these statics, so only the most recent user and callback are
            // used.
            ChatSendSong.matchUser    = matchUser;
            ChatSendSong.onSendActions = onSendActions;

            Intent screenIntent = new Intent(activity, ChatSendSong.class);
            activity.startActivity(screenIntent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_chat_send_song);

        // Keeps the keyboard closed on entry so the featured grid is visible first.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        songsAdapter = new SongsAdapter();
        loadProgress = (LinearLayout) findViewById(R.id.load_songs_view);
        layoutNoData = (LinearLayout) findViewById(R.id.songs_nodata);

        GridView gvSongs = (GridView) findViewById(R.id.songs_gridview);
        gvSongs.setAdapter(songsAdapter);

        // Loads the next page only while a query is active; the featured list is a single unpaged
        // request.
        gvSongs.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onAboutToBeEmpty() {
                if (!TextUtils.isEmpty(queryString)) {
                    requestSearchItems();
                }
            }
        });

        gvSongs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                // The adapter does not check bounds, so position must come from the grid's own
                // click.
                final SpotifySong songModel = songsAdapter.getItem(position);
                if (songModel != null) {
                    lastSongSelected = songModel;
                    openPreview(songModel);
                }
            }
        });

        final ImageView back = (ImageView) findViewById(R.id.button_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        searchTerms = (EditText) findViewById(R.id.txtSearchTerms);
        searchTerms.addTextChangedListener(new TextWatcherImpl() {
                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        // The clear icon is visible only while the field holds text.
                        ivClearSearch.setVisibility(TextUtils.isEmpty(charSequence) ? View.GONE : View.VISIBLE);
                    }
                }
        );
        searchTerms.setOnKeyListener(
                new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Only the key-down event starts a search, so one press of search or enter
                        // runs it once; returning true consumes the key.
                        if (event.getAction() == KeyEvent.ACTION_DOWN &&
                                (keyCode == KeyEvent.KEYCODE_SEARCH  ||
                                 keyCode == KeyEvent.KEYCODE_ENTER)) {
                            performSearch();
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
        );

        final Button btnSend = (Button) findViewById(R.id.btnSendSong);
        if (matchUser != null) {
            // Fills the SendTo format string with the match's display name; without a match the
            // layout's default label stays.
            btnSend.setText(String.format(getString(R.string.SendTo), matchUser.getUserDisplayName()));
        }

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Message message = new Message();
                // The message carries only song metadata: the thumbnail URL, the remote id and
                // URL, the artist and the song name.
                message.setType(AppMessageType.MESSAGE_SONG.getType());
                message.setCreatedAt(new Date());

                final MessageThumbnail messageThumbnail = new MessageThumbnail();
                messageThumbnail.setUrl(lastSongSelected.getThumbnail().getUrl());

                final MessageMetadata messageMetadata = new MessageMetadata();
                messageMetadata.setThumbnail(messageThumbnail);
                messageMetadata.setRemoteId(lastSongSelected.getRemote_id());
                messageMetadata.setRemoteUrl(lastSongSelected.getMetadata().getRemote_url());
                messageMetadata.setSongArtist(lastSongSelected.getMetadata().getSong_artist());
                messageMetadata.setSongName(lastSongSelected.getMetadata().getSong_name());

                message.setMetadata(messageMetadata);

                if (onSendActions != null) {
                    // The song message goes through the callback's onSendGif method; when no
                    // callback is set the message is dropped and the screen still closes.
                    onSendActions.onSendGif(message);
                }

                finish();
            }
        });

        layoutPreview = (FrameLayout) findViewById(R.id.layout_preview);
        ivPreviewSong = (ImageView) findViewById(R.id.ivPreviewSong);
        pbPreviewSongLoader = (FrameLayout) findViewById(R.id.pbPreviewSongLoader);
        txtSongArtist = (JTextView) findViewById(R.id.txtSongArtist);
        txtSongTitle = (JTextView) findViewById(R.id.txtSongTitle);
        ivClosePreview = (ImageView) findViewById(R.id.ivClosePreview);
        ivClosePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closePreview();
            }
        });
        ivSongControl = (ImageView) findViewById(R.id.ivSongControl);
        ivSongControl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between stop and play. A tap while playing stops and resets the shared
                // player and releases focus, and any other tap starts streaming the selected
                // song's remote URL.
                if (isPreviewMode) {
                    final MediaPlayer mediaPlayer = PersistentData.getInstance().getMediaPlayer();
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        ivSongControl.setImageResource(R.drawable.button_play);

                        if (audioManager != null && audioFocus != null) {
                            audioManager.abandonAudioFocus(audioFocus);
                        }
                    } else {
                        AnalyticsTrackers.getInstance().gaEvent("chat", "plays a song");

                        // Stops playback when focus is lost for good or when another app asks this
                        // one to duck; any other focus change leaves playback as it is.
                        audioFocus = new AudioManager.OnAudioFocusChangeListener() {
                            @Override
                            public void onAudioFocusChange(int focusChange) {
                                if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                                    final MediaPlayer mediaPlayer = PersistentData.getInstance().getMediaPlayer();
                                    if (mediaPlayer.isPlaying()) {
                                        mediaPlayer.stop();
                                        mediaPlayer.reset();
                                        ivSongControl.setImageResource(R.drawable.button_play);
                                    }
                                } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) { // Stop music
                                    final MediaPlayer mediaPlayer = PersistentData.getInstance().getMediaPlayer();
                                    if (mediaPlayer.isPlaying()) {
                                        mediaPlayer.stop();
                                        mediaPlayer.reset();
                                        ivSongControl.setImageResource(R.drawable.button_play);
                                    }
                                }
                            }
                        };

                        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                        // Asks for transient focus on the music stream before preparing, so other
                        // audio can step aside for the short clip.
                        audioManager.requestAudioFocus(audioFocus, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

                        ivSongControl.setImageResource(R.drawable.button_stop);
                        try {
                            // Reset comes first because the shared player may still hold the
                            // previous song's data source.
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(lastSongSelected.getMetadata().getRemote_url());
                            // Preparation is asynchronous; playback starts only in the prepared
                            // listener below.
                            mediaPlayer.prepareAsync();
                        } catch (IOException e) {
                            // Only a failure to set the data source lands here; the stop icon set
                            // above stays in place.
                            Toast.makeText(ChatSendSong.this, "Could not play song. Try again", Toast.LENGTH_SHORT).show();
                            Log.d("Could not play song...");
                        }

                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                // Broadcasts a pause command so a music app that listens for it
                                // stops before the preview starts.
                                sendBroadcast(new Intent("com.android.music.musicservicecommand.pause"));
                                mp.start();
                            }
                        });

                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                // Resetting at the end lets the next tap load a fresh data source,
                                // and the icon returns to play.
                                mp.reset();
                                ivSongControl.setImageResource(R.drawable.button_play);
                                if (audioManager != null && audioFocus != null) {
                                    audioManager.abandonAudioFocus(audioFocus);
                                }
                            }
                        });
                    }
                }
            }
        });

        ivClearSearch = (ImageView) findViewById(R.id.ivClearSearch);
        ivClearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearSearch();
            }
        });


        final JTextView title = (JTextView) findViewById(R.id.main_velrotor_title);
        // Joins a title that spans several lines into one line.
        title.setText(title.getText().toString().replace("\n", " "));

        // The spinner stays until the featured request below succeeds or fails.
        showLoading();
        requestFeaturedItems();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Playback and focus end whenever the screen leaves the foreground, not only when it
        // closes.
        resetMediaPlayer();
        if (audioManager != null && audioFocus != null) {
            audioManager.abandonAudioFocus(audioFocus);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The statics survive a recreation, such as a configuration change, and are cleared only
        // when the activity is really closing.
        if (isFinishing()) {
            matchUser = null;
            onSendActions = null;
        }
    }

    private void openPreview(SpotifySong songModel) {
        isPreviewMode = true;

        layoutPreview.setVisibility(View.VISIBLE);
        // The spinner covers the placeholder until the thumbnail either loads or fails.
        pbPreviewSongLoader.setVisibility(View.VISIBLE);
        ivSongControl.setImageResource(R.drawable.button_play);
        ivPreviewSong.setImageResource(R.drawable.empty_giphy);

        // Both callbacks return false, so the image loader still applies the result or error to
        // the view itself; they only hide the spinner.
        AppLoadImage.getInstance().loadImage(songModel.getThumbnail().getUrl(), ivPreviewSong, false, new RequestListener() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                pbPreviewSongLoader.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                pbPreviewSongLoader.setVisibility(View.GONE);
                return false;
            }
        });

        txtSongTitle.setText(songModel.getMetadata().getSong_name());
        txtSongArtist.setText(songModel.getMetadata().getSong_artist());
    }

    private void closePreview() {
        // Clearing the flag makes the play control inert until the next preview opens.
        isPreviewMode = false;
        layoutPreview.setVisibility(View.GONE);
        resetMediaPlayer();
    }

    private void performSearch() {
        KeyboardUtils.hideSoftKeyboard(this);
        searchTerms.clearFocus();

        // Each new search starts at page 0 with an empty grid, so results from an earlier query
        // are not mixed in.
        queryString = searchTerms.getText().toString();
        PAGE        = 0;
        songsAdapter.clear();

        AnalyticsTrackers.getInstance().gaEvent("chat", "search song");

        showLoading();
        // Cancels any search still in flight under the shared request key, so a late page from the
        // old query cannot append to the new list.
        getSpiceManager().cancel(SpotifyGetSearchRequest.class, SpotifyGetSearchRequest.class.getSimpleName());
        requestSearchItems();
    }



    private void requestSearchItems(){
        // The offset is the current page times the page size, and PAGE moves on after each call:
        // the first call asks for 20 items at offset 0, the second at offset 20, the third at
        // offset 40.
        SpotifyGetSearchRequest request = new SpotifyGetSearchRequest(PER_PAGE_ITEMS, PAGE++ * PER_PAGE_ITEMS, queryString);
        getSpiceManager().execute(request, SpotifyGetSearchRequest.class.getSimpleName(), -1L, new com.octo.android.robospice.request.listener.RequestListener<SpotifyResponse>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // Results are ignored once the activity is finishing, so views of a closing screen
                // are not touched.
                if (!isFinishing()) {
                    hideLoading();
                    shouldShowEmptyResultsMessage();
                }
            }

            @Override
            public void onRequestSuccess(SpotifyResponse spotifyResponse) {
                if (!isFinishing()) {
                    hideLoading();
                    List<SpotifySong> modeledSongs = new ArrayList<>();

                    // Any missing level of the response leaves modeledSongs empty; the adapter
                    // then stays as it was, and the empty message shows only if nothing was loaded
                    // before.
                    if (spotifyResponse != null &&
                        spotifyResponse.getPayload() != null &&
                        spotifyResponse.getPayload().getTracks() != null &&
                        spotifyResponse.getPayload().getTracks().getItems() != null){


                        // Maps each result into the same SpotifySong shape the featured list uses:
                        // the name, the preview URL as the remote URL, the artists, and the id.
                        for (SpotifyItems item : spotifyResponse.getPayload().getTracks().getItems()) {
                            SpotifySong song = new SpotifySong();

                            SpotifyMetadata sm = new SpotifyMetadata();
                            sm.setSong_name(item.getName());
                            sm.setRemote_url(item.getPreview_url());
                            sm.setSong_artist(item.getArtists());

                            SpotifyThumbnail st = new SpotifyThumbnail();
                            List<SpotifyImages> images = item.getAlbum().getImages();
                            // Only the first album image is used as the thumbnail; with no images
                            // the thumbnail URL stays unset.
                            if(!images.isEmpty()){
                                st.setUrl(images.get(0).getUrl());
                            }

                            song.setRemote_id(item.getId());
                            song.setMetadata(sm);
                            song.setThumbnail(st);

                            modeledSongs.add(song);
                        }
                    }

                    // Pages are appended, so scrolling grows the list instead of replacing it.
                    songsAdapter.addItems(modeledSongs);
                    shouldShowEmptyResultsMessage();
                }
            }
        });
    }


    private void clearSearch(){
        // Emptying the field also hides the clear icon through the text watcher.
        searchTerms.setText("");
        // The featured list is reloaded only when a query was active; clearing an already empty
        // search leaves the grid alone.
        if (!TextUtils.isEmpty(queryString)) {
            getSpiceManager().cancel(SpotifyGetSearchRequest.class, SpotifyGetSearchRequest.class.getSimpleName());
            queryString = null;
            songsAdapter.clear();
            requestFeaturedItems();
        }
    }

    private void requestFeaturedItems() {
        getSpiceManager().execute(new SpotifyGetFeaturedResponse(this), new com.octo.android.robospice.request.listener.RequestListener<SpotifyFeaturedResponse>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                if (!isFinishing()) {
                    hideLoading();
                    shouldShowEmptyResultsMessage();
                }
            }

            @Override
            public void onRequestSuccess(SpotifyFeaturedResponse spotifyFeaturedResponse) {
                // Featured results that arrive after a search has started are dropped, so they
                // never mix into search results.
                if (!isFinishing() && TextUtils.isEmpty(queryString)) {
                    hideLoading();
                    songsAdapter.addItems(spotifyFeaturedResponse.getSpotifySongs());
                    shouldShowEmptyResultsMessage();
                }
            }
        });
    }


    private void shouldShowEmptyResultsMessage(){
        // Re-evaluated after every request, whether it succeeded or failed, so the no-data view
        // always matches the adapter.
        layoutNoData.setVisibility(songsAdapter.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void showLoading(){
        loadProgress.setVisibility(View.VISIBLE);
    }

    private void hideLoading(){
        loadProgress.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Turns off the exit animation when going back.
        overridePendingTransition(0, 0);
    }

    /**
     * Holds the songs shown in the grid, in order; both the featured and search requests append to
     * it and a new search or a cleared search empties it.
     */
    private class SongsAdapter extends BaseAdapter{

        private List<SpotifySong> songs = new ArrayList<>();

        SongsAdapter() {
        }

        void addItems(List<SpotifySong> songs){
            // Appends to the current list and refreshes the grid; passing null would throw.
            this.songs.addAll(songs);
            notifyDataSetChanged();
        }


        public void clear() {
            this.songs.clear();
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return songs.size();
        }

        @Override
        public SpotifySong getItem(int position) {
            return songs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are not used; every item reports -1 and hasStableIds is false.
            return -1;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;
            // Inflates a cell only when no recycled view is offered and caches its children in a
            // ViewHolder stored as the view's tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.cell_send_song, parent, false);
                holder      = new ViewHolder(convertView);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final SpotifySong item = getItem(position);

            holder.songTitle.setText(item.getMetadata().getSong_name());
            holder.songArtist.setText(item.getMetadata().getSong_artist());

            // Resets the image and shows the spinner first, because a recycled cell may still show
            // the previous song's artwork.
            holder.imageView.setImageResource(R.drawable.empty_giphy);
            holder.loadProgress.setVisibility(View.VISIBLE);

            // Returning false from both callbacks lets the loader set the image itself; the
            // callbacks only hide the cell spinner.
            AppLoadImage.getInstance().loadImage(item.getThumbnail().getUrl(), holder.imageView, false, new RequestListener() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                    holder.loadProgress.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                    holder.loadProgress.setVisibility(View.GONE);
                    return false;
                }
            });

            return convertView;
        }

        /**
         * Keeps the cell's child views so getView does not look them up again on every bind.
         */
        private class ViewHolder {
            private FrameLayout loadProgress;
            private ImageView imageView;
            private JTextView songArtist;
            private JTextView songTitle;

            ViewHolder(View v) {

                loadProgress = (FrameLayout) v.findViewById(R.id.load_progress);
                imageView = (ImageView) v.findViewById(R.id.imageview);
                songArtist = (JTextView) v.findViewById(R.id.txtSongArtist);
                songTitle = (JTextView) v.findViewById(R.id.txtSongTitle);
            }
        }
    }
}
