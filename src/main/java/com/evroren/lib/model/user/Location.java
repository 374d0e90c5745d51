package com.evroren.lib.model.user;

/**
 * The user's last known position, in degrees.
 */
public class Location {

    public double lat;
    public double lng;

    public Location(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }
}
