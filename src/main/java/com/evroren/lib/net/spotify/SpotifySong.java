/*
 * Jackson-mapped song entry pairing a remote identifier with thumbnail and metadata objects;
 * unknown JSON properties are skipped.
 */
package com.evroren.lib.net.spotify;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SpotifySong {
    /**
     * The bean accessors getRemote_id and setRemote_id keep the property name identical to the
     * JSON key remote_id.
     */
    private String remote_id;
    private SpotifyThumbnail thumbnail;
    private SpotifyMetadata metadata;

    public String getRemote_id() {
        return remote_id;
    }

    public void setRemote_id(String remote_id) {
        this.remote_id = remote_id;
    }

    public SpotifyThumbnail getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(SpotifyThumbnail thumbnail) {
        this.thumbnail = thumbnail;
    }

    public SpotifyMetadata getMetadata() {
        return metadata;
    }

    public void setMetadata(SpotifyMetadata metadata) {
        this.metadata = metadata;
    }
}
