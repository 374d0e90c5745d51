/*
 * Plain stand-in for com.google.android.gms.analytics.Tracker (Google Analytics; the served
 * play-services-analytics lacks this class, which lives in the unserved analytics-impl). Hits are
 * not sent anywhere: the tracker keeps them in a list, and logs each, so a run can see the events
 * (AnalyticsTrackers).
 */
package com.google.android.gms.analytics;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final String trackingId;
    private final List<Map<String, String>> hits = new ArrayList<>();
    private boolean advertisingIdCollection;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    /** A tracker with a property id records hits. */
    public boolean isInitialized() {
        return !TextUtils.isEmpty(trackingId);
    }

    /** Records the hit built by a HitBuilders builder. */
    public synchronized void send(Map<String, String> hit) {
        Map<String, String> recorded = new HashMap<>(hit);
        recorded.put("tid", trackingId);
        recorded.put("adIdCollection", String.valueOf(advertisingIdCollection));
        hits.add(Collections.unmodifiableMap(recorded));
        Log.i("Analytics", "hit " + recorded);
    }

    /** The hits sent so far, oldest first; this stand-in's record of the events. */
    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<>(hits);
    }
}
