/*
 * Replacement (stand-in) for com.google.android.exoplayer2.Player of ExoPlayer 2.x at the older
 * API (2.5 to 2.8) that the app calls; only 2.19.1, without this API, is served. Written from the
 * app's calls (ChatSendVideoScreen); playback runs through Android's MediaPlayer.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/** Playback states and the listener a player reports to. */
public interface Player {

    /** No media prepared, or preparing failed. */
    int STATE_IDLE = 1;
    /** Preparing the media. */
    int STATE_BUFFERING = 2;
    /** Prepared: plays while playWhenReady is set. */
    int STATE_READY = 3;
    /** Played to the end. */
    int STATE_ENDED = 4;

    /** Every callback is on the main thread. */
    interface EventListener {

        /** The media's duration became known (reason 0: prepared). */
        default void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        }

        default void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        default void onLoadingChanged(boolean isLoading) {
        }

        /** playWhenReady or the playback state changed. */
        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        default void onRepeatModeChanged(int repeatMode) {
        }

        default void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }

        default void onPlayerError(ExoPlaybackException error) {
        }

        /** The position jumped (reason 1: a seek). */
        default void onPositionDiscontinuity(int reason) {
        }

        default void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        /** A seek has finished. */
        default void onSeekProcessed() {
        }
    }
}
