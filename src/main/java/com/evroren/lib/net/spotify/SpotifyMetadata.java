/*
 * A plain Jackson bean with no field annotations, so each property is bound through its getter and
 * setter. Keys that have no matching accessor are skipped.
 */
package com.evroren.lib.net.spotify;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A song's preview address, artist and title; property names match the JSON keys.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SpotifyMetadata {
    /**
     * Each of the three fields stays null when the JSON lacks its key.
     */
    private String remote_url;
    private String song_artist;
    private String song_name;

    public String getRemote_url() {
        return remote_url;
    }

    public void setRemote_url(String remote_url) {
        this.remote_url = remote_url;
    }

    public String getSong_artist() {
        return song_artist;
    }

    public void setSong_artist(String song_artist) {
        this.song_artist = song_artist;
    }

    public String getSong_name() {
        return song_name;
    }

    public void setSong_name(String song_name) {
        this.song_name = song_name;
    }
}
