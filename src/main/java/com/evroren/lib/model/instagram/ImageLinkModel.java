/*
 * Jackson reads only url here; the class annotation lets it skip every other key of the size
 * object without failing.
 */
package com.evroren.lib.model.instagram;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One size of an Instagram image.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ImageLinkModel {
    @JsonProperty("url")
    private String url;

    public String getUrl() {
        return url;
    }
}
