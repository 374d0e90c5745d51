package com.torviren.ad.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One video interstitial as the ad server describes it: the media to play, where a click goes,
 * when the close button may show, the optional interactive elements with their exit-screen
 * backgrounds, and the tracking beacon URLs of each event.
 */
public class BFIOInterstitalAd implements Serializable {

    private List<String> mediaFiles = new ArrayList<String>();
    private List<String> clickThrough = new ArrayList<String>();
    private int delay;
    private boolean enableClose;
    private List<InteractiveElement> interactiveElements = new ArrayList<InteractiveElement>();
    private BackgroundImage backgroundPortrait;
    private BackgroundImage backgroundLandscape;
    private Map<String, List<String>> tracking = new HashMap<String, List<String>>();

    public List<String> getMediaFiles() {
        return mediaFiles;
    }

    public List<String> getClickThrough() {
        return clickThrough;
    }

    /**
     * Seconds after preparation before the close button may show.
     */
    public int getDelay() {
        return delay;
    }

    public boolean isEnableClose() {
        return enableClose;
    }

    public List<InteractiveElement> getInteractiveElements() {
        return interactiveElements;
    }

    /**
     * An ad with interactive elements ends on an exit screen that offers them.
     */
    public boolean isInteractive() {
        return !interactiveElements.isEmpty();
    }

    public BackgroundImage getBackgroundPortrait() {
        return backgroundPortrait;
    }

    public BackgroundImage getBackgroundLandscape() {
        return backgroundLandscape;
    }

    /**
     * The beacon URLs of one event (a TrackingType name); empty when the ad has none.
     */
    public List<String> getTracking(String event) {
        List<String> urls = tracking.get(event);
        return urls != null ? urls : new ArrayList<String>();
    }

    /**
     * A background image of the exit screen, for one orientation.
     */
    public static class BackgroundImage implements Serializable {
        private String src;

        public String getSrc() {
            return src;
        }
    }
}
