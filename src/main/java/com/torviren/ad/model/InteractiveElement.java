package com.torviren.ad.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An action the ad offers beside its video: an icon with a text that dials a number (type "CA")
 * or opens a URL (any other type), with the beacon URLs sent when it is clicked.
 */
public class InteractiveElement implements Serializable {

    private String type;
    private String iconUrl;
    private String actionUrl;
    private String text;
    private List<String> tracking = new ArrayList<String>();

    public String getType() {
        return type;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public String getText() {
        return text;
    }

    public List<String> getTracking() {
        return tracking;
    }
}
