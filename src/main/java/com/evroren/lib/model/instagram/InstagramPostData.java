package com.evroren.lib.model.instagram;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One Instagram post; only its image sizes are kept.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InstagramPostData {
    @JsonProperty("images")
    private InstagramImageModel images;

    public InstagramImageModel getImages() {
        return images;
    }
}
