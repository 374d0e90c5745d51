/*
 * A RoboSpice request: when executed, it sends a GET for the nearby search through the spice
 * service's RestTemplate and maps the JSON answer into a NearbyPlacesResponse.
 */
package com.evroren.lib.net.place;

import com.evroren.lib.constants.NetworkConstants;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.Locale;

/**
 * The places around a point, from the places service at NetworkConstants.PLACES_URL. The radius
 * is in kilometres.
 */
public class NearbyPlacesRequest extends SpringAndroidSpiceRequest<NearbyPlacesResponse> {

    private double lat, lng;
    private String key;
    private int radius;

    public NearbyPlacesRequest(double lat, double lng, String key, int radius) {
        super(NearbyPlacesResponse.class);
        this.lat = lat;
        this.lng = lng;
        this.key = key;
        this.radius = radius;
    }

    @Override
    public NearbyPlacesResponse loadDataFromNetwork() throws Exception {
        // The braces are RestTemplate URI variables, filled in order from the arguments after the
        // response class.
        String url = NetworkConstants.PLACES_URL + "/nearbysearch/json?location={location}&radius={radius}&key={key}";
        // Locale.US keeps a dot as the decimal mark, and %f gives six decimals, so 52.5 and 13.4
        // become "52.500000,13.400000". radius * 1000 turns kilometres into metres, so 5 becomes
        // 5000.
        return getRestTemplate().getForObject(url, NearbyPlacesResponse.class,
                String.format(Locale.US, "%f,%f", lat, lng), radius * 1000, key);
    }
}
