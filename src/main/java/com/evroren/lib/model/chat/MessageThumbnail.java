/*
 * Holds only the thumbnail url, under the same key for Jackson and Gson; the class annotation lets
 * Jackson skip every other key.
 */
package com.evroren.lib.model.chat;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageThumbnail {

    @JsonProperty("url")
    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
