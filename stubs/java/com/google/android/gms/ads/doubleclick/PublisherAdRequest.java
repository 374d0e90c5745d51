/*
 * Plain stand-in for com.google.android.gms.ads.doubleclick.PublisherAdRequest (Google Mobile Ads,
 * play-services-ads, not served by any registry): the targeting of an ad request (BaseAdManager).
 */
package com.google.android.gms.ads.doubleclick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the builder's targeting pairs and test device ids, read-only, only for toString; unlike
 * the library's request, nothing here ever reaches an ad server.
 */
public final class PublisherAdRequest {

    /** What failing requests report: no ad to fill the slot. */
    static final int ERROR_NO_FILL = 3;

    private final Map<String, String> customTargeting;
    private final List<String> testDevices;

    private PublisherAdRequest(Builder builder) {
        customTargeting = Collections.unmodifiableMap(new LinkedHashMap<>(builder.customTargeting));
        testDevices = Collections.unmodifiableList(new ArrayList<>(builder.testDevices));
    }

    public static final class Builder {
        private final Map<String, String> customTargeting = new LinkedHashMap<>();
        private final List<String> testDevices = new ArrayList<>();

        public Builder() {
        }

        public Builder addCustomTargeting(String key, String value) {
            customTargeting.put(key, value);
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(this);
        }
    }

    @Override
    public String toString() {
        return "PublisherAdRequest" + customTargeting + (testDevices.isEmpty() ? "" : " test devices " + testDevices);
    }
}
