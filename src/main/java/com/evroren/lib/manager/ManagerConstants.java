/*
 * Holds shared string keys, preference store names and a few fixed values used across the library.
 * Most fields are final compile-time constants. Because stored data is found by these exact
 * strings, changing a value means data saved under the old string can no longer be read back.
 */
package com.evroren.lib.manager;

public class ManagerConstants {
    public static final String ACCESS_TOKEN_KEY = "access_token_key";

    /**
     * Two separate preference store names, so settings kept under one are not visible under the
     * other.
     */
    public static final String PREFS_NAME = "VelroTorPrefs";
    public static final String PREFS_RELIGIONS_NAME = "VelroTorSettingPrefs";


    public static final String PREFS_NAME_GLOBAL = "VelroTorPrefsGLOBAL";
    public static final String CHAT_TUTORIAL_SEEN = "chat_tutorial_seen";
    public static final String POPUP_VIP_MESSAGES_RECURRENT = "key_POPUP_VIP_MESSAGES_RECURRENT";
    public static final String POPUP_VIP_MESSAGES_FIRST_TIME = "key_POPUP_VIP_MESSAGES_FIRST_TIME";
    public static final String POPUP_VIP_SETTINGS_FIRST_TIME = "key_POPUP_VIP_SETTINGS_FIRST_TIME";
    public static final String POPUP_VIP_SETTINGS_RECURRENT = "key_POPUP_VIP_SETTINGS_RECURRENT";

    public static final String ADS_COUNT_OPENS = "key_count_opens";

    public static final String ADS_MATCHED_ADS= "key_native_ads_matched";
    public static final String ADS_INTERSTIAL_TIME= "key_interstial_date_shown";
    public static final String UPDATE_RESPONSE = "key_update_response";


    public static final String FILTERDATA_AGE_TO_PREFERENCE = "filter_data_age_to";
    public static final String FILTERDATA_AGE_FROM_PREFERENCE = "filter_data_age_from";
    public static final String FILTERDATA_MAX_DISTANCE_PREFERENCE = "filter_data_max_distance";
    public static final String FILTERDATA_DISTANCE_ENABLED_PREFERENCE = "filter_data_distance_enabled";
    public static final String FILTERDATA_LOCATION = "location";
    /**
     * The spellings here are the stored keys themselves; correcting them would change which entry
     * is read.
     */
    public static final String FILTERDATA_CURENT_USER = "curent_user";
    public static final String FILTERDATA_CURENT_CRSUH_USER = "curent_crush_user";

    public static final String HAS_NEW_MESSAGES_KEY = "has_new_messages";
    public static final String HAS_NEW_PAID_MESSAGES_KEY = "has_paid_new_messages";
    public static final String MATCH_ID_KEY = "match_id";
    public static final String NOTIFICATION_MATCH_ID_KEY = "notification_match_id";

    /**
     * Not final, so any code can reassign it at runtime and every later reader sees the new value.
     */
    public static String NOTIFICATION_ID = "notification_id";

    /**
     * Fixed timeout value of 15000; the unit depends on the caller that passes it on.
     */
    public static final int CONN_TIMEOUT = 15000;

    public static final String INSTAGRAM_CLIENT_ID = "YOUR_INSTAGRAM_CLIENT_ID";
    public static final String INSTAGRAM_CLIENT_SECRET = "YOUR_INSTAGRAM_CLIENT_SECRET";
    /**
     * Built when the class loads, giving "ig" followed by the client id and then "://authorize";
     * changing the client id changes this scheme too.
     */
    public static final String INSTAGRAM_REDIRECT_URI = "ig" + INSTAGRAM_CLIENT_ID + "://authorize";

    /**
     * This key and the next are also non-final and can be reassigned at runtime.
     */
    public static String CURREN_FEED_USER_TYPE = "curent_feed_user_type";
    public static String NAV_ITEM_POS = "nav_item_pos";

    public static final String USER_WAS_UNCRUSH = "user_was_uncrush";
    public static final String USER_WAS_BLOCK = "user_was_block";
    public static final String USER_SHALOM_WAS_BLOCK = "user_shalom_blocked";

    /**
     * Non-final like the other three static keys without final.
     */
    public static String COUNT_SHALOMS = "countShaloms";
    public static final String LOGIN_TYPE = "LOGIN_TYPE";

    public static final String CURRENT_SWIPES_MADE = "CURRENT_SWIPES_MADE";

}
