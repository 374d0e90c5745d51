/*
 * Replacement (stand-in) for com.google.android.exoplayer2.Timeline of ExoPlayer 2.x at the older
 * API (2.5 to 2.8) that the app calls; only 2.19.1, without this API, is served. Written from the
 * app's calls (ChatSendVideoScreen and the video screens' view bindings); playback runs through
 * Android's MediaPlayer.
 */
package com.google.android.exoplayer2;

/** The media's single window, by its duration. */
public final class Timeline {

    /** Duration in milliseconds, or -1 when unknown (a live stream). */
    public final long durationMs;

    public Timeline(long durationMs) {
        this.durationMs = durationMs;
    }
}
