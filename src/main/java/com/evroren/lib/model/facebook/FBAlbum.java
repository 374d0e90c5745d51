package com.evroren.lib.model.facebook;

import com.google.gson.annotations.SerializedName;

/**
 * A Facebook album as the Graph API lists it. coverUrl is not in that JSON: it is filled from a
 * second request on the cover photo.
 */
public class FBAlbum {

    private String id;
    private String name;
    private int count;

    @SerializedName("cover_photo")
    private CoverPhoto coverPhoto;

    private String coverUrl;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public CoverPhoto getCoverPhoto() {
        return coverPhoto;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public static class CoverPhoto {

        private String id;

        public String getId() {
            return id;
        }
    }
}
