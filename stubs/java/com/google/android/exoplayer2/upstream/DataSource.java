/*
 * Replacement (stand-in) for com.google.android.exoplayer2.upstream.DataSource of ExoPlayer 2.x at
 * the older API (2.5 to 2.8) that the app calls; only 2.19.1, without this API, is served. Written
 * from the app's calls (ChatSendVideoScreen and the video screens' view bindings); playback runs
 * through Android's MediaPlayer.
 */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

/** A source of media data. */
public interface DataSource {

    interface Factory {
        DataSource createDataSource();
    }

    /** Opens the source and returns the number of bytes that can be read. */
    long open(DataSpec dataSpec) throws IOException;

    /** The uri of the opened source, or null when not opened. */
    Uri getUri();
}
