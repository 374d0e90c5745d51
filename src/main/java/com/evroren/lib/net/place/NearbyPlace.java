/*
 * Jackson fills a NearbyPlace from one entry of the places service's results list and skips
 * unknown keys. The coordinates sit two levels down, in geometry, then PlaceGeometry, then
 * PlaceLocation. The setters let callers change id, name, address and geometry after parsing.
 */
package com.evroren.lib.net.place;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * A place as the places service lists it. A text search may give the address as
 * formatted_address instead of vicinity.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NearbyPlace {

    /**
     * Read from the place_id key, even though the Java name is id.
     */
    @JsonProperty("place_id")
    private String id;

    @JsonProperty("name")
    private String name;

    /**
     * Either key fills this one field, so getVicinity returns the address for a nearby search and
     * a text search alike.
     */
    @JsonProperty("vicinity")
    @JsonAlias("formatted_address")
    private String vicinity;

    @JsonProperty("icon")
    private String icon;

    /**
     * A primitive, so a place without a rating reads as 0.0 and never as null.
     */
    @JsonProperty("rating")
    private float rating;

    @JsonProperty("geometry")
    private PlaceGeometry geometry;

    /**
     * Stays null when the entry has no photos key, because no empty list is set here.
     */
    @JsonProperty("photos")
    private List<PlacePhotos> photos;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVicinity() {
        return vicinity;
    }

    public void setVicinity(String vicinity) {
        this.vicinity = vicinity;
    }

    public String getIcon() {
        return icon;
    }

    public float getRating() {
        return rating;
    }

    public PlaceGeometry getGeometry() {
        return geometry;
    }

    public void setGeometry(PlaceGeometry geometry) {
        this.geometry = geometry;
    }

    public List<PlacePhotos> getPhotos() {
        return photos;
    }
}
