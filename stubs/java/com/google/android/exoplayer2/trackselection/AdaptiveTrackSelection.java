/*
 * Replacement (stand-in) for com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection of
 * ExoPlayer 2.x at the older API (2.5 to 2.8) that the app calls; only 2.19.1, without this API, is
 * served. Written from the app's calls (ChatSendVideoScreen and the video screens' view bindings);
 * playback runs through Android's MediaPlayer.
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

/** Adaptive track choice; MediaPlayer chooses the tracks it plays itself. */
public final class AdaptiveTrackSelection implements TrackSelection {

    public static final class Factory implements TrackSelection.Factory {

        public Factory(DefaultBandwidthMeter bandwidthMeter) {
        }
    }

    private AdaptiveTrackSelection() {
    }
}
