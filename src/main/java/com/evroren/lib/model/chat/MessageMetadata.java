/*
 * Each field has a Jackson and a Gson annotation with the same key, so renaming a key means
 * changing both, or one reader silently loses the value. The class-level annotation makes Jackson
 * skip unknown keys, and Gson skips them on its own. remoteId, file and isExpires have setters but
 * no getters, yet both libraries still serialize them through their field annotations. A primitive
 * field reads as 0 or false when its key is absent.
 */
package com.evroren.lib.model.chat;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

/**
 * What a message carries beside its text. A photo, sticker, voice note or video goes up as file
 * (base64) with its extension; the server answers with remote_url, where it keeps the file. A
 * song or GIF names its remote_id and thumbnail, a place its coordinates, name and address.
 * local_file and local_res show a message before it is sent. Read by Gson (Message) and Jackson
 * (ChatMessage) under the same names.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageMetadata {

    /**
     * A nested object with its own url; null when the key is absent.
     */
    @JsonProperty("thumbnail")
    @SerializedName("thumbnail")
    private MessageThumbnail thumbnail;

    @JsonProperty("remote_id")
    @SerializedName("remote_id")
    private String remoteId;

    @JsonProperty("remote_url")
    @SerializedName("remote_url")
    private String remoteUrl;

    @JsonProperty("song_artist")
    @SerializedName("song_artist")
    private String songArtist;

    @JsonProperty("song_name")
    @SerializedName("song_name")
    private String songName;

    /**
     * Holds the whole encoded file as one string in memory for as long as this object lives.
     */
    @JsonProperty("file")
    @SerializedName("file")
    private String file;

    @JsonProperty("extension")
    @SerializedName("extension")
    private String extension;

    /**
     * Kept as text rather than a number; nothing here parses it into a time span.
     */
    @JsonProperty("duration")
    @SerializedName("duration")
    private String duration;

    /**
     * Width and height read as 0 when the server omits them, so a 0 cannot be told apart from an
     * omitted size.
     */
    @JsonProperty("width")
    @SerializedName("width")
    private int width;

    @JsonProperty("height")
    @SerializedName("height")
    private int height;

    /**
     * Reads as false when the key is absent.
     */
    @JsonProperty("is_expires")
    @SerializedName("is_expires")
    private boolean isExpires;

    /**
     * Latitude and longitude default to 0.0 when absent, which is a real point on the map, so
     * these fields alone cannot tell a missing place from one at 0,0.
     */
    @JsonProperty("latitude")
    @SerializedName("latitude")
    private double latitude;

    @JsonProperty("longitude")
    @SerializedName("longitude")
    private double longitude;

    @JsonProperty("name")
    @SerializedName("name")
    private String name;

    @JsonProperty("address")
    @SerializedName("address")
    private String address;

    /**
     * Annotated like the other fields, so localFile and localRes go out with the rest whenever
     * this object is serialized.
     */
    @JsonProperty("local_file")
    @SerializedName("local_file")
    private String localFile;

    /**
     * An int, so it reads 0 when unset and can never be null.
     */
    @JsonProperty("local_res")
    @SerializedName("local_res")
    private int localRes;

    public MessageThumbnail getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(MessageThumbnail thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public String getSongArtist() {
        return songArtist;
    }

    public void setSongArtist(String songArtist) {
        this.songArtist = songArtist;
    }

    public String getSongName() {
        return songName;
    }

    public void setSongName(String songName) {
        this.songName = songName;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setIsExpires(boolean isExpires) {
        this.isExpires = isExpires;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLocalFile() {
        return localFile;
    }

    public void setLocalFile(String localFile) {
        this.localFile = localFile;
    }

    public int getLocalRes() {
        return localRes;
    }

    public void setLocalRes(int localRes) {
        this.localRes = localRes;
    }
}
