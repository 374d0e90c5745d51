/*
 * Previews a local video file and sends it as a chat video message. openScreen stores the send
 * callback in a static field and starts the activity with the file path as an intent extra.
 * onCreate reads that path and wires the back, send, VIP-send and play controls. The ExoPlayer is
 * built in onResume and released in onPause, so it exists only while the screen is in the
 * foreground. Sending converts the file in a background task, attaches the resulting metadata to a
 * video Message, hands it to the stored callback and finishes. onDestroy clears that callback only
 * when the activity is finishing.
 */
package com.evroren.lib.ui.chat.send;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.chat.Message;
import com.evroren.lib.model.chat.MessageMetadata;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.ui.buy.ProfileVip;
import com.evroren.lib.ui.chat.common.IOnSendActions;
import com.evroren.lib.ui.chat.util.ChatVideoFileToBase64;
import com.evroren.lib.ui.chat.util.type.AppMessageType;
import com.evroren.lib.ui.views.load.AppLoadUtil;
import com.evroren.lib.utils.AppTasksWrapper;
import com.evroren.lib.utils.connection.AppConnection;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.util.Util;
import com.velrotor.ui.R;

import java.io.File;
import java.util.Date;
import java.util.Objects;

public class ChatSendVideoScreen extends FragmentActivity {

    /**
     * Static so that openScreen, which runs without an instance, can reach the activity it starts;
     * sendMessageOnCallback reads it and onDestroy clears it.
     */
    private static IOnSendActions onSendActions;
    private CurrentUser currentUser;
    private ChatVideoFileToBase64 chatVideoFileToBase64;
    /**
     * Filled from the "EXTRA_VIDEO_PATH" extra and left null when the intent has no extras;
     * addSendProcess and addSendVipDialog do nothing for a null path.
     */
    private String videoPath;

    @BindView(R.id.send_action)
    AppCompatImageView sendAction;
    @BindView(R.id.send_vip_action)
    AppCompatButton sendVipAction;

    /**
     * video
     */
    private SimpleExoPlayer player;
    private DataSource.Factory factory;
    private FileDataSource fileDataSource;
    @BindView(R.id.player_view)
    SimpleExoPlayerView simpleExoPlayerView;
    @BindView(R.id.video_play_icon)
    AppCompatImageView videoPlayIcon;
    private DefaultTrackSelector trackSelector;
    /**
     * Copied from playWhenReady in the player listener; the play icon's click handler reads it to
     * choose between starting and pausing.
     */
    private boolean isPlaying;

    public ChatSendVideoScreen() {
    }

    public static void openScreen(@Nullable Activity activity, @Nullable String filePath,
                                  @Nullable IOnSendActions iOnSendActions) {
        // Nothing happens when activity is null or AppConnection reports no connection, so the
        // stored callback is replaced only when the screen is really started; any earlier callback
        // is overwritten.
        if (activity != null && AppConnection.hasConnection(false)) {
            ChatSendVideoScreen.onSendActions = iOnSendActions;
            Intent intent = new Intent(activity, ChatSendVideoScreen.class);
            intent.putExtra("EXTRA_VIDEO_PATH", filePath);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_send_video_screen);
        // Binding has to run after setContentView and before the add* calls, which set listeners
        // on the bound view fields.
        ButterKnife.bind(this);
        getBundleExtra();
        addInitToolbar();
        addOnSendAction();
        addOnSendVipAction();
        addPlayAction();
        // currentUser is first read when the VIP button is clicked, so loading it after the
        // listeners are set is early enough.
        currentUser = SettingManager.getInstance().getCurrentUser();
    }

    @Override
    public void onResume() {
        super.onResume();
        // On API 23 and lower the player is rebuilt on every resume, and above that only when none
        // exists; onPause always releases and nulls it, so each resume here ends up building a new
        // one.
        if (Util.SDK_INT <= 23 || (player == null)) {
            addInitPlayer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onResume: the player is released on every pause and rebuilt on the next
        // resume.
        releasePlayer();
    }

    private void getBundleExtra() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.videoPath = extras.getString("EXTRA_VIDEO_PATH");
        }
    }

    private void addInitToolbar() {
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Creates a SimpleExoPlayer with adaptive track selection, attaches it to the view and
     * prepares it on the file at videoPath without starting playback.
     */
    private void addInitPlayer() {
        simpleExoPlayerView.requestFocus();
        TrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(new DefaultBandwidthMeter());
        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
        simpleExoPlayerView.setPlayer(player);
        simpleExoPlayerView.hideController();
        // Hides the controller each time it becomes visible, so the stock controls stay off screen
        // and videoPlayIcon is the only playback control.
        simpleExoPlayerView.setControllerVisibilityListener(new PlaybackControlView.VisibilityListener() {
            @Override
            public void onVisibilityChange(int visibility) {
                if (visibility == View.VISIBLE) {
                    simpleExoPlayerView.hideController();
                }
            }
        });

        DataSpec dataSpec = new DataSpec(Uri.fromFile(new File(videoPath)));
        fileDataSource = new FileDataSource();
        // The source is opened only to get the resolved file Uri and is then closed; an open
        // failure is just printed, and getUri is still read after it.
        try {
            fileDataSource.open(dataSpec);
        } catch (FileDataSource.FileDataSourceException e) {
            e.printStackTrace();
        }
        Uri videoUri = fileDataSource.getUri();
        try {
            fileDataSource.close();
        } catch (FileDataSource.FileDataSourceException e) {
            e.printStackTrace();
        }
        // The factory always hands back the one FileDataSource made above rather than a new
        // instance.
        factory = new DataSource.Factory() {
            @Override
            public DataSource createDataSource() {
                return fileDataSource;
            }
        };
        // The player is prepared paused, so playback starts only when the play icon calls
        // startPlayer.
        player.setPlayWhenReady(false);
        player.prepare(new ExtractorMediaSource(videoUri, factory,
                new DefaultExtractorsFactory(), null, null));
        player.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object o, int i) {
            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            }

            @Override
            public void onLoadingChanged(boolean b) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // isPlaying follows playWhenReady rather than the playback state, so it is already
                // true while the player is still buffering.
                isPlaying = playWhenReady;
                if (isPlaying) {
                    if (videoPlayIcon != null) {
                        videoPlayIcon.setImageResource(R.drawable.button_stop);
                    }
                } else {
                    if (videoPlayIcon != null) {
                        videoPlayIcon.setImageResource(R.drawable.button_play);
                    }
                }
                // When playback ends the player rewinds to 0 and pauses, so the next tap plays
                // from the start; the rewind runs only while videoPlayIcon is bound.
                if (playbackState == Player.STATE_ENDED) {
                    isPlaying = false;
                    if (videoPlayIcon != null) {
                        videoPlayIcon.setImageResource(R.drawable.button_play);
                        player.seekTo(0);
                        player.setPlayWhenReady(false);
                    }
                }
            }

            @Override
            public void onRepeatModeChanged(int i) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean b) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException e) {

            }

            @Override
            public void onPositionDiscontinuity(int i) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onSeekProcessed() {

            }
        });
    }

    /**
     * Nulling player lets onResume build a new one and makes startPlayer and pausePlayer do
     * nothing until then.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
            trackSelector = null;
        }
    }

    private void addPlayAction() {
        videoPlayIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPlaying) {
                    startPlayer();
                } else {
                    pausePlayer();
                }
            }
        });
    }

    private void startPlayer() {
        if (player != null) {
            player.setPlayWhenReady(true);
            // The returned state is not used; the icon changes through onPlayerStateChanged in the
            // player listener.
            player.getPlaybackState();
        }
    }

    private void pausePlayer() {
        if (player != null) {
            player.setPlayWhenReady(false);
            player.getPlaybackState();
        }
    }

    /**
     * The plain send skips the dialog and always sends with isExpires false.
     */
    private void addOnSendAction() {
        sendAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppConnection.hasConnection(false)) {
                    addSendProcess(videoPath, false);
                }
            }
        });
    }

    /**
     * Users whose is_vip or can_be_invisible equals 1 get a confirmation dialog that sends with
     * isExpires true; any other user is sent to ProfileVip with the argument 2 and nothing is
     * sent.
     */
    private void addOnSendVipAction() {
        sendVipAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AppConnection.hasConnection(false)) {
                    if (currentUser.getIs_vip() == 1 || currentUser.getCan_be_invisible() == 1) {
                        addSendVipDialog(videoPath, true);
                    } else {
                        startActivity(ProfileVip.getIntent(ChatSendVideoScreen.this, 2));
                    }
                }
            }
        });
    }

    /**
     * The back button only dismisses the dialog; the send button dismisses it and then sends if a
     * connection is still present.
     */
    private void addSendVipDialog(@Nullable final String filePath, final boolean isExpires) {
        if (filePath != null) {
            final Dialog dialog = new Dialog(this, R.style.CustomFullScreenDialog);
            dialog.setContentView(R.layout.popup_send_vip_view);
            Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.btn_vip_photo24_send).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    if (AppConnection.hasConnection(false)) {
                        addSendProcess(filePath, isExpires);
                    }
                }
            });
            dialog.show();
            // Not cancelable, so the back key and outside taps do not close it and only its two
            // buttons do.
            dialog.setCancelable(false);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void addSendProcess(@Nullable final String filePath, final boolean isExpires) {
        if (filePath != null) {
            final Message message = new Message();
            message.setType(AppMessageType.MESSAGE_VIDEO.getType());
            message.setCreatedAt(new Date());
            chatVideoFileToBase64 = new ChatVideoFileToBase64(filePath) {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    AppLoadUtil.getInstance().showProgressDialog(getString(R.string.loading));
                }

                @Override
                protected void onPostExecute(MessageMetadata messageMetadata) {
                    super.onPostExecute(messageMetadata);
                    // When the task completes after the activity has started finishing, the result
                    // is dropped and nothing is sent.
                    if (!isFinishing()) {
                        AppLoadUtil.getInstance().hideProgressDialog();
                        // isExpires is true on the VIP path and false on the plain send.
                        messageMetadata.setIsExpires(isExpires);
                        message.setMetadata(messageMetadata);
                        sendMessageOnCallback(message);
                        ChatSendVideoScreen.this.finish();
                    }
                }
            };
            chatVideoFileToBase64.execute();
        }
    }

    /**
     * The message is dropped without notice when the callback is null, for example after onDestroy
     * has cleared it.
     */
    private void sendMessageOnCallback(final Message message) {
        if (message != null && onSendActions != null) {
            onSendActions.onSendVideo(message);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hands the latest conversion task to AppTasksWrapper to close; the field is still null if
        // nothing was sent.
        AppTasksWrapper.getInstance().closeExecutedTask(chatVideoFileToBase64);
        releasePlayer();
        // A destroy that is not finishing, such as a configuration change, keeps the callback for
        // the recreated activity.
        if (isFinishing()) {
            onSendActions = null;
        }
    }
}
