/*
 * Replacement (stand-in) for com.google.android.exoplayer2.source.TrackGroupArray of ExoPlayer 2.x
 * at the older API (2.5 to 2.8) that the app calls; only 2.19.1, without this API, is served.
 * Written from the app's calls (ChatSendVideoScreen and the video screens' view bindings); playback
 * runs through Android's MediaPlayer.
 */
package com.google.android.exoplayer2.source;

/** The tracks found in the media, as a count. */
public final class TrackGroupArray {

    public final int length;

    public TrackGroupArray(int length) {
        this.length = length;
    }
}
