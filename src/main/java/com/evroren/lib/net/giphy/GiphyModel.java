/*
 * Jackson maps one GIF entry onto GiphyModel and reads each rendition into a nested GiphyImage
 * that keeps only its url; unknown keys are skipped at both levels.
 */
package com.evroren.lib.net.giphy;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One GIF: its id, a rendition of fixed height for the grid and the original.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GiphyModel {

    @JsonProperty("id")
    private String id;

    /**
     * Stays null when the entry has no fixed_height object, so getFixedHeight().getUrl() needs
     * that object present.
     */
    @JsonProperty("fixed_height")
    private GiphyImage fixedHeight;

    @JsonProperty("original")
    private GiphyImage original;

    public String getId() {
        return id;
    }

    public GiphyImage getFixedHeight() {
        return fixedHeight;
    }

    public GiphyImage getOriginal() {
        return original;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class GiphyImage {

        @JsonProperty("url")
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
