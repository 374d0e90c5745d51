/*
 * Replacement (stand-in) for com.mypopsy.maps.StaticMap of the static-maps library, which no
 * package registry serves. Written from the app's call (MessageBaseHolder) with only the members it
 * uses: builds the image URL of a static map (size, zoom, markers; the map is centred on the first
 * marker) on the places/maps base URL that the system property velrotor.places_url sets, by default
 * the stand-in server on this machine.
 */
package com.mypopsy.maps;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StaticMap {

    /** Base URL of the places/maps service; the map image is at its /staticmap path. */
    private static final String DEFAULT_PLACES_URL = "http://localhost:8085/places";

    public static class GeoPoint {
        private final double latitude;
        private final double longitude;

        public GeoPoint(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        String toQuery() {
            return String.format(Locale.US, "%.6f,%.6f", latitude, longitude);
        }
    }

    public static class Marker {
        public enum Style {
            RED("red");

            private final String color;

            Style(String color) {
                this.color = color;
            }
        }

        private final Style style;
        private final GeoPoint point;

        Marker(Style style, GeoPoint point) {
            this.style = style;
            this.point = point;
        }
    }

    private int width = 0;
    private int height = 0;
    private int zoom = -1;
    private final List<Marker> markers = new ArrayList<>();

    public StaticMap size(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public StaticMap zoom(int zoom) {
        this.zoom = zoom;
        return this;
    }

    public StaticMap marker(Marker.Style style, GeoPoint point) {
        markers.add(new Marker(style, point));
        return this;
    }

    /**
     * For example http://localhost:8085/places/staticmap?center=31.77,35.21&zoom=17&size=400x400
     * &markers=color:red%7C31.77,35.21. Parameters left unset are left out.
     */
    public URL toURL() throws MalformedURLException {
        String base = System.getProperty("velrotor.places_url", DEFAULT_PLACES_URL);
        StringBuilder url = new StringBuilder(base);
        if (!base.endsWith("/")) url.append('/');
        url.append("staticmap?");
        if (!markers.isEmpty()) {
            url.append("center=").append(markers.get(0).point.toQuery()).append('&');
        }
        if (zoom >= 0) {
            url.append("zoom=").append(zoom).append('&');
        }
        if (width > 0 && height > 0) {
            url.append("size=").append(width).append('x').append(height).append('&');
        }
        for (Marker marker : markers) {
            url.append("markers=color:").append(marker.style.color).append("%7C")
                    .append(marker.point.toQuery()).append('&');
        }
        url.setLength(url.length() - 1);
        return new URL(url.toString());
    }
}
