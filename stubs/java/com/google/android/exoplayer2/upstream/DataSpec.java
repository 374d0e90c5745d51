/*
 * Replacement (stand-in) for com.google.android.exoplayer2.upstream.DataSpec of ExoPlayer 2.x at
 * the older API (2.5 to 2.8) that the app calls; only 2.19.1, without this API, is served. Written
 * from the app's calls (ChatSendVideoScreen and the video screens' view bindings); playback runs
 * through Android's MediaPlayer.
 */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

/** Where to read media from. */
public class DataSpec {

    public final Uri uri;

    public DataSpec(Uri uri) {
        this.uri = uri;
    }
}
