/*
 * Replacement (stand-in) for com.google.android.exoplayer2.ui.PlaybackControlView of ExoPlayer 2.x
 * at the older API (2.5 to 2.8) that the app calls; only 2.19.1, without this API, is served.
 * Written from the app's calls (ChatSendVideoScreen): a play/pause control over the video that
 * reports when it is shown or hidden.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * One button over a translucent overlay toggles play-when-ready and reads Pause or Play; unlike
 * the library's control view, there is no seek bar, time display or hiding after a timeout, and
 * setPlayer, show and hide are package-private.
 */
public class PlaybackControlView extends FrameLayout {

    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }

    private final Button playPause;
    private SimpleExoPlayer player;
    private VisibilityListener visibilityListener;

    private final Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            updateButton();
        }
    };

    public PlaybackControlView(Context context) {
        super(context);
        setBackgroundColor(0x66000000);
        playPause = new Button(context);
        playPause.setTextColor(Color.WHITE);
        playPause.setBackgroundColor(0xCC333333);
        playPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) player.setPlayWhenReady(!player.getPlayWhenReady());
            }
        });
        addView(playPause, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        updateButton();
    }

    void setPlayer(SimpleExoPlayer player) {
        this.player = player;
        if (player != null) player.addListener(playerListener);
        updateButton();
    }

    void setVisibilityListener(VisibilityListener listener) {
        visibilityListener = listener;
    }

    void show() {
        changeVisibility(VISIBLE);
    }

    void hide() {
        changeVisibility(GONE);
    }

    private void changeVisibility(int visibility) {
        if (getVisibility() == visibility) return;
        setVisibility(visibility);
        if (visibilityListener != null) visibilityListener.onVisibilityChange(visibility);
    }

    private void updateButton() {
        boolean playing = player != null && player.getPlayWhenReady()
                && player.getPlaybackState() != Player.STATE_ENDED;
        playPause.setText(playing ? "Pause" : "Play");
    }
}
