/*
 * Replacement (stand-in) for com.google.android.exoplayer2.trackselection.DefaultTrackSelector of
 * ExoPlayer 2.x at the older API (2.5 to 2.8) that the app calls; only 2.19.1, without this API, is
 * served. Written from the app's calls (ChatSendVideoScreen and the video screens' view bindings);
 * playback runs through Android's MediaPlayer.
 */
package com.google.android.exoplayer2.trackselection;

/** The track selector a player is built with; MediaPlayer chooses the tracks it plays itself. */
public class DefaultTrackSelector {

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
