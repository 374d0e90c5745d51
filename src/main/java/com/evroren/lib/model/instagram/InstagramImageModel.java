/*
 * JSON model of one Instagram image with three renditions, plus a helper that picks a rendition
 * for a target display width. Unknown JSON fields are skipped.
 */
package com.evroren.lib.model.instagram;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InstagramImageModel {
    @JsonProperty("low_resolution")
    private ImageLinkModel low_resolution;
    @JsonProperty("standard_resolution")
    private ImageLinkModel standard_resolution;
    @JsonProperty("thumbnail")
    private ImageLinkModel thumbnail;

    public ImageLinkModel getLow_resolution() {
        return low_resolution;
    }

    public void setLow_resolution(ImageLinkModel low_resolution) {
        this.low_resolution = low_resolution;
    }

    public ImageLinkModel getStandard_resolution() {
        return standard_resolution;
    }

    public void setStandard_resolution(ImageLinkModel standard_resolution) {
        this.standard_resolution = standard_resolution;
    }

    public ImageLinkModel getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(ImageLinkModel thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * Widths up to 180 get the thumbnail and wider ones get the low-resolution image: 180 gives
     * thumbnail, 181 gives low_resolution. standard_resolution is never returned here. The result
     * is null if the chosen rendition was absent from the JSON.
     */
    public ImageLinkModel getBestFitResolution(int imageWidth) {
        if (imageWidth <= 180) {
            return thumbnail;
        }
        return low_resolution;
    }
}
