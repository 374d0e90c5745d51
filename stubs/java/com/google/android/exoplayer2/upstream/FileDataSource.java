/*
 * Replacement (stand-in) for com.google.android.exoplayer2.upstream.FileDataSource of ExoPlayer 2.x
 * at the older API (2.5 to 2.8) that the app calls; only 2.19.1, without this API, is served.
 * Written from the app's calls (ChatSendVideoScreen and the video screens' view bindings); playback
 * runs through Android's MediaPlayer.
 */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/** A local file as a data source. */
public class FileDataSource implements DataSource {

    public static class FileDataSourceException extends IOException {
        public FileDataSourceException(IOException cause) {
            super(cause);
        }
    }

    private Uri uri;

    public FileDataSource() {
    }

    /**
     * Checks that the file can be read and returns its length. The player reads the file itself
     * through MediaPlayer, so the file is not kept open.
     */
    @Override
    public long open(DataSpec dataSpec) throws FileDataSourceException {
        try {
            String path = dataSpec.uri == null ? null : dataSpec.uri.getPath();
            if (path == null) {
                throw new IOException("No file path in " + dataSpec.uri);
            }
            long length;
            try (RandomAccessFile file = new RandomAccessFile(new File(path), "r")) {
                length = file.length();
            }
            uri = dataSpec.uri;
            return length;
        } catch (IOException e) {
            throw new FileDataSourceException(e);
        }
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    /** Closes the source; its uri is then null until it is opened again. */
    public void close() throws FileDataSourceException {
        uri = null;
    }
}
