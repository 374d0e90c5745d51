/*
 * Replacement (stand-in) for com.google.android.exoplayer2.ui.SimpleExoPlayerView of ExoPlayer 2.x
 * at the older API (2.5 to 2.8) that the app calls; only 2.19.1, without this API, is served.
 * Written from the app's calls (ChatSendVideoScreen and the video screens' view bindings): a
 * SurfaceView showing the player's video at its aspect ratio, with a PlaybackControlView over it
 * that a touch shows.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class SimpleExoPlayerView extends FrameLayout {

    private final SurfaceView surfaceView;
    private final PlaybackControlView controller;
    private SimpleExoPlayer player;

    public SimpleExoPlayerView(Context context) {
        this(context, null);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        controller = new PlaybackControlView(context);
        controller.setVisibility(GONE);
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Shows this player's video; the player shown before is let go. */
    public void setPlayer(SimpleExoPlayer player) {
        if (this.player == player) return;
        if (this.player != null) this.player.setVideoSurfaceView(null);
        this.player = player;
        if (player != null) player.setVideoSurfaceView(surfaceView);
        controller.setPlayer(player);
        requestLayout();
    }

    public void hideController() {
        controller.hide();
    }

    public void setControllerVisibilityListener(PlaybackControlView.VisibilityListener listener) {
        controller.setVisibilityListener(listener);
    }

    /** A touch shows the controller, or hides it when shown. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (player == null || event.getActionMasked() != MotionEvent.ACTION_UP) {
            return player != null;
        }
        if (controller.getVisibility() == VISIBLE) {
            controller.hide();
        } else {
            controller.show();
        }
        return true;
    }

    /** Centres the video surface at the video's aspect ratio once its size is known. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left, height = bottom - top;
        if (player == null || player.getVideoWidth() == 0 || player.getVideoHeight() == 0
                || width == 0 || height == 0) {
            return;
        }
        float scale = Math.min((float) width / player.getVideoWidth(), (float) height / player.getVideoHeight());
        int videoWidth = Math.round(player.getVideoWidth() * scale);
        int videoHeight = Math.round(player.getVideoHeight() * scale);
        int x = (width - videoWidth) / 2, y = (height - videoHeight) / 2;
        surfaceView.layout(x, y, x + videoWidth, y + videoHeight);
    }
}
