/*
 * Replacement (stand-in) for com.google.android.exoplayer2.extractor.DefaultExtractorsFactory of
 * ExoPlayer 2.x at the older API (2.5 to 2.8) that the app calls; only 2.19.1, without this API, is
 * served. Written from the app's calls (ChatSendVideoScreen and the video screens' view bindings);
 * playback runs through Android's MediaPlayer.
 */
package com.google.android.exoplayer2.extractor;

/**
 * Chooses the container parser; MediaPlayer recognises the container itself, so this only marks
 * that the default formats are wanted.
 */
public class DefaultExtractorsFactory {

    public DefaultExtractorsFactory() {
    }
}
