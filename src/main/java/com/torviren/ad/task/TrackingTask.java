/*
 * Sends, on a background thread, one GET to each beacon URL of an ad event, and sends nothing
 * while the device is offline. The URLs come from the clicked element when one was given,
 * otherwise from the ad's list for the event type's name.
 */
package com.torviren.ad.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.torviren.ad.model.BFIOInterstitalAd;
import com.torviren.ad.model.InteractiveElement;
import com.torviren.ad.utils.Utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Sends the beacon URLs of one ad event (GET each). An action click sends the beacons of the
 * element that was clicked.
 */
public class TrackingTask extends AsyncTask<Void, Void, Void> {

    /**
     * Each constant's name is the key passed to the ad's getTracking, so renaming a constant
     * changes which list is looked up.
     */
    public enum TrackingType {
        impression, start, firstQuartile, midPoint, thirdQuartile, complete, clickTracking, actionClick
    }

    private final BFIOInterstitalAd ad;
    private final TrackingType type;
    private final InteractiveElement element;
    private final Context context;

    public TrackingTask(BFIOInterstitalAd ad, TrackingType type, Context context) {
        this(ad, type, null, context);
    }

    public TrackingTask(BFIOInterstitalAd ad, TrackingType type, InteractiveElement element, Context context) {
        this.ad = ad;
        this.type = type;
        this.element = element;
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (!Utils.isOnline(context)) {
            return null;
        }
        // An element takes precedence over the type, so an actionClick task built with an element
        // sends only that element's beacons.
        List<String> urls = element != null ? element.getTracking() : ad.getTracking(type.name());
        for (String url : urls) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try {
                    // Reading the response code makes the request go out; the response body is
                    // never read.
                    connection.getResponseCode();
                } finally {
                    connection.disconnect();
                }
            } catch (IOException e) {
                // A failing or malformed URL (MalformedURLException is an IOException) is only
                // logged, and the loop goes on to the next URL.
                Log.w("BFIO", "Tracking " + type + " failed: " + url);
            }
        }
        return null;
    }
}
