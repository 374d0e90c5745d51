/*
 * Replacement (stand-in) for com.google.android.exoplayer2.ExoPlayerFactory of ExoPlayer 2.x at the
 * older API (2.5 to 2.8) that the app calls; only 2.19.1, without this API, is served. Written from
 * the app's calls (ChatSendVideoScreen and the video screens' view bindings); playback runs through
 * Android's MediaPlayer.
 */
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class ExoPlayerFactory {

    private ExoPlayerFactory() {
    }

    /** A new player; MediaPlayer picks the tracks, so the selector is only kept by the caller. */
    public static SimpleExoPlayer newSimpleInstance(Context context, DefaultTrackSelector trackSelector) {
        return new SimpleExoPlayer(context);
    }
}
