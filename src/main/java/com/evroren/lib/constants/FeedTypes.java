/*
 * Integer codes for feed screens and for where a feed was opened from, plus the extra name for the
 * origin. The value 4 appears in both groups.
 */
package com.evroren.lib.constants;

public class FeedTypes {
    public static final int FEED_TYPE_SCROLL = 0;

    public static final int FEED_TYPE_CRUSHES = 3;

    public static final int FEED_TYPE_SETTINGS = 4;

    public static final int FEED_TYPE_OYVEY = 2;

    public static final String DATA_FEED_FROM = "feedType";

    public static final int DATA_FEED_FROM_SCROLL = 4;

    public static final int DATA_FEED_FROM_LOVERS = 5;

    public static final int DATA_FEED_FROM_PROFIL = 6;

}
