package com.evroren.lib.net.place;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A photo of a place, fetched by its reference from the places service's photo address.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PlacePhotos {

    @JsonProperty("photo_reference")
    private String photo_reference;

    public String getPhoto_reference() {
        return photo_reference;
    }
}
