/*
 * Replacement (stand-in) for com.google.android.exoplayer2.upstream.DefaultDataSourceFactory of
 * ExoPlayer 2.x at the older API (2.5 to 2.8) that the app calls; only 2.19.1, without this API, is
 * served. Written from the app's calls (ChatPreviewVideoScreen); playback runs through Android's
 * MediaPlayer, which reads network addresses itself.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

/** Makes the data sources for a player; local files are read through FileDataSource. */
public final class DefaultDataSourceFactory implements DataSource.Factory {

    public DefaultDataSourceFactory(Context context, String userAgent) {
    }

    @Override
    public DataSource createDataSource() {
        return new FileDataSource();
    }
}
