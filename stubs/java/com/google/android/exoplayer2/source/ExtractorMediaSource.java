/*
 * Replacement (stand-in) for com.google.android.exoplayer2.source.ExtractorMediaSource of ExoPlayer
 * 2.x at the older API (2.5 to 2.8) that the app calls; only 2.19.1, without this API, is served.
 * Written from the app's calls (ChatSendVideoScreen and the video screens' view bindings); playback
 * runs through Android's MediaPlayer.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

/**
 * Media at a uri (a local file or an http(s) address) for SimpleExoPlayer.prepare. MediaPlayer reads
 * and parses the uri itself, so the data source factory and extractors are not used.
 */
public final class ExtractorMediaSource {

    /** Hears load errors, on the given handler. */
    public interface EventListener {
        void onLoadError(IOException error);
    }

    private final Uri uri;
    private final Handler eventHandler;
    private final EventListener eventListener;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory,
                                DefaultExtractorsFactory extractorsFactory, Handler eventHandler,
                                EventListener eventListener) {
        this.uri = uri;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    public Uri getUri() {
        return uri;
    }

    /** Called by the player when the media cannot be loaded. */
    public void notifyLoadError(final IOException error) {
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventListener.onLoadError(error);
                }
            });
        }
    }
}
