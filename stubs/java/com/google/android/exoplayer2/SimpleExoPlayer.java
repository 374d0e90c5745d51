/*
 * Replacement (stand-in) for com.google.android.exoplayer2.SimpleExoPlayer of ExoPlayer 2.x at the
 * older API (2.5 to 2.8) that the app calls; only 2.19.1, without this API, is served. Written from
 * the app's calls (ChatSendVideoScreen); playback runs through Android's MediaPlayer.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays one media source through a MediaPlayer, shown on the surface of the SurfaceView handed in
 * by SimpleExoPlayerView. Reports to its listeners as Player describes.
 */
public class SimpleExoPlayer implements Player {

    private final Context context;
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;
    private int videoWidth;
    private int videoHeight;
    private SurfaceView surfaceView;

    private final SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (mediaPlayer != null) mediaPlayer.setDisplay(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (mediaPlayer != null) mediaPlayer.setDisplay(null);
        }
    };

    SimpleExoPlayer(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /** Loads the source; playback starts once prepared if playWhenReady is set. */
    public void prepare(final ExtractorMediaSource source) {
        releaseMediaPlayer();
        final MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (mp != mediaPlayer) return;
                prepared = true;
                int tracks = 0;
                try {
                    tracks = mp.getTrackInfo().length;
                } catch (RuntimeException e) {
                    // Track info is not known for every source.
                }
                for (EventListener l : listeners) l.onLoadingChanged(false);
                for (EventListener l : listeners) l.onTimelineChanged(new Timeline(mp.getDuration()), null, 0);
                for (EventListener l : listeners) {
                    l.onTracksChanged(new TrackGroupArray(tracks), new TrackSelectionArray(tracks));
                }
                if (playWhenReady) mp.start();
                setState(STATE_READY);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp == mediaPlayer) setState(STATE_ENDED);
            }
        });
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (mp != mediaPlayer) return;
                for (EventListener l : listeners) l.onSeekProcessed();
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                videoWidth = width;
                videoHeight = height;
                if (surfaceView != null && surfaceView.getParent() instanceof View) {
                    ((View) surfaceView.getParent()).requestLayout();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mp == mediaPlayer) {
                    // Reached from a MediaPlayer callback, and set-up failures further down reach
                    // onPlayerError during the prepare call itself. ExoPlayer instead reports
                    // errors later, through its event handler.
                    fail(new ExoPlaybackException("MediaPlayer error " + what + "/" + extra, null));
                }
                return true;
            }
        });
        setState(STATE_BUFFERING);
        for (EventListener l : listeners) l.onLoadingChanged(true);
        try {
            Uri uri = source.getUri();
            if (uri == null) throw new IOException("The media source has no uri");
            // Only ExtractorMediaSource is accepted, and its uri is played directly. ExoPlayer's
            // prepare takes any MediaSource.
            player.setDataSource(context, uri);
            if (surfaceView != null && surfaceView.getHolder().getSurface() != null
                    && surfaceView.getHolder().getSurface().isValid()) {
                player.setDisplay(surfaceView.getHolder());
            }
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            IOException error = e instanceof IOException ? (IOException) e : new IOException(e);
            source.notifyLoadError(error);
            fail(new ExoPlaybackException("Cannot load the media", error));
        }
    }

    /** Plays when prepared and true, pauses when false. */
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        this.playWhenReady = playWhenReady;
        if (prepared && playbackState == STATE_READY) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        for (EventListener l : listeners) l.onPlayerStateChanged(playWhenReady, playbackState);
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    /** Seeks in the prepared media; from the end the player is ready again. */
    public void seekTo(long positionMs) {
        // A seek before the media is prepared is dropped here. ExoPlayer keeps such a seek and
        // applies it once the media is prepared.
        if (!prepared) return;
        // The long position is cast to int for MediaPlayer, so positions past Integer.MAX_VALUE ms
        // wrap around. ExoPlayer keeps them as long.
        mediaPlayer.seekTo((int) positionMs);
        for (EventListener l : listeners) l.onPositionDiscontinuity(1);
        if (playbackState == STATE_ENDED) {
            if (playWhenReady) mediaPlayer.start();
            setState(STATE_READY);
        }
    }

    /** Frees the MediaPlayer; the player cannot be used again. */
    public void release() {
        releaseMediaPlayer();
        listeners.clear();
        playbackState = STATE_IDLE;
        setVideoSurfaceView(null);
    }

    /** The SurfaceView the video is drawn on, or null for none. */
    public void setVideoSurfaceView(SurfaceView view) {
        if (surfaceView != null) {
            surfaceView.getHolder().removeCallback(surfaceCallback);
            if (mediaPlayer != null) mediaPlayer.setDisplay(null);
        }
        surfaceView = view;
        if (view != null) {
            view.getHolder().addCallback(surfaceCallback);
            if (mediaPlayer != null && view.getHolder().getSurface() != null
                    && view.getHolder().getSurface().isValid()) {
                mediaPlayer.setDisplay(view.getHolder());
            }
        }
    }

    /** Video size in pixels, 0 until known. */
    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    private void fail(ExoPlaybackException error) {
        releaseMediaPlayer();
        for (EventListener l : listeners) l.onPlayerError(error);
        setState(STATE_IDLE);
    }

    private void releaseMediaPlayer() {
        prepared = false;
        if (mediaPlayer != null) {
            MediaPlayer player = mediaPlayer;
            mediaPlayer = null;
            player.release();
        }
    }

    private void setState(int state) {
        if (playbackState == state) return;
        playbackState = state;
        for (EventListener l : listeners) l.onPlayerStateChanged(playWhenReady, state);
    }
}
