/*
 * String keys for cached entries. DECISION_FEED_USER ends in an underscore.
 */
package com.evroren.lib.constants;

public class CacheKeys {
    //keys
    public static final String DECISION_FEED_USER = "decision_feed_user_";
    public static final String UPDATE_USER_INFO = "update_user_info";
}
