/*
 * openScreen starts the screen with the video address as an extra, and onCreate reads it back and
 * wires the back button. The player exists only while the screen is in front. onResume builds an
 * ExoPlayer when none exists, and onPause releases it and clears the field. Each return to the
 * screen therefore builds a new player, which plays from the start because no position is
 * restored.
 */
package com.evroren.lib.ui.chat.preview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evroren.lib.BaseActivity;
import com.evroren.lib.utils.connection.AppConnection;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.velrotor.ui.R;

/**
 * Full-screen player for a chat video at the address passed in the launching intent. The video
 * starts as soon as it is loaded.
 */
public class ChatPreviewVideoScreen extends BaseActivity {

    @BindView(R.id.player_view)
    SimpleExoPlayerView simpleExoPlayerView;

    private SimpleExoPlayer player;
    private String videoPath;

    /**
     * Opens nothing when the activity is null or there is no connection.
     */
    public static void openScreen(@Nullable final Activity activity, @Nullable final String videoPath) {
        // A null videoPath still opens the screen, but the screen then shows no player because
        // addInitPlayer returns early.
        if (activity != null && AppConnection.hasConnection(false)) {
            Intent intent = new Intent(activity, ChatPreviewVideoScreen.class);
            // This key must match the one getBundleExtra reads.
            intent.putExtra("EXTRA_VIDEO_PATH", videoPath);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_preview_video_screen);
        ButterKnife.bind(this);

        getBundleExtra();
        addInitToolbar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the first player is built here as well as
        // the later ones.
        if (player == null) {
            addInitPlayer();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing in onPause frees the player's resources while another screen covers this one.
        releasePlayer();
    }

    private void getBundleExtra() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            videoPath = extras.getString("EXTRA_VIDEO_PATH");
        }
    }

    private void addInitToolbar() {
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void addInitPlayer() {
        // With no address there is nothing to play. player stays null, so each onResume tries
        // again and returns here.
        if (videoPath == null) {
            return;
        }
        // AdaptiveTrackSelection picks among the available tracks using the bandwidth that
        // DefaultBandwidthMeter measures.
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(
                new AdaptiveTrackSelection.Factory(new DefaultBandwidthMeter()));
        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
        simpleExoPlayerView.setPlayer(player);
        // This is set before prepare, so playback begins once enough is buffered, with no separate
        // play call.
        player.setPlayWhenReady(true);
        // DefaultDataSourceFactory reads local as well as remote addresses, and the user agent is
        // built from the package name. The two trailing nulls give no event handler and no
        // listener.
        player.prepare(new ExtractorMediaSource(Uri.parse(videoPath),
                new DefaultDataSourceFactory(this, Util.getUserAgent(this, getPackageName())),
                new DefaultExtractorsFactory(), null, null));
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            // Clearing the field lets onResume know to build a new player and makes a second
            // release skip.
            player = null;
        }
    }
}
