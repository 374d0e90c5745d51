/*
 * Holds the location object nested under geometry in a place entry; Jackson fills it and skips any
 * other keys.
 */
package com.evroren.lib.net.place;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PlaceGeometry {

    /**
     * Null when the geometry object has no location key.
     */
    @JsonProperty("location")
    private PlaceLocation location;

    public PlaceLocation getLocation() {
        return location;
    }

    public void setLocation(PlaceLocation location) {
        this.location = location;
    }
}
