package com.evroren.lib.constants;

import java.util.Locale;

/**
 * Addresses of the services the app talks to. Each is a setting (a Java system property) so that
 * runs and tests point it at the stand-ins on this machine.
 */
public class NetworkConstants {

    /**
     * The Velrotor server (system property velrotor.server_url).
     */
    public static final String BASE_URL = System.getProperty("velrotor.server_url", "http://localhost:8085");

    /**
     * Signs the subscriptions to private Pusher channels (system property velrotor.pusher_auth_url).
     */
    public static final String PUSHER_AUTH_ENDPOINT = System.getProperty("velrotor.pusher_auth_url", BASE_URL + "/pusher/auth");

    public static final String PUSHER_API_KEY = System.getProperty("velrotor.pusher_key", "velrotor-pusher-key");

    /**
     * The Pusher server the real-time connection opens, over TLS (system properties
     * velrotor.pusher_host and velrotor.pusher_port).
     */
    public static final String PUSHER_HOST = System.getProperty("velrotor.pusher_host", "localhost");

    public static final int PUSHER_PORT = Integer.parseInt(System.getProperty("velrotor.pusher_port", "8086"));

    /**
     * Base of the place searches, place photos and static maps (system property
     * velrotor.places_url), in the form of Google's maps/api/place.
     */
    public static final String PLACES_URL = System.getProperty("velrotor.places_url", "http://localhost:8085/places");

    /**
     * Base of the Instagram API (system property velrotor.instagram_url).
     */
    public static final String INSTAGRAM_API_URL = System.getProperty("velrotor.instagram_url", "http://localhost:8085/instagram/v1");

    /**
     * A square map image of the given side in pixels, centred on the point with a marker on it.
     */
    public static String getGoogleStaticMap(double lat, double lng, int size, String key) {
        String center = String.format(Locale.US, "%f,%f", lat, lng);
        return PLACES_URL + "/staticmap?center=" + center + "&zoom=15&size=" + size + "x" + size
                + "&markers=" + center + "&key=" + key;
    }
}
