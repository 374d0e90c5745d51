/*
 * Shared constant values: an action string for pausing the system music player, a request and
 * response code pair for buying visibility, and keys naming profile fields that can be hidden.
 */
package com.evroren.lib.utils;

public class Constants {
    public static final String SYSTEM_MEDIA_PLAYER_PAUSE_ACTION = "com.android.music.musicservicecommand.pause";
    public static final int RC_BUY_VISIBILITY_REQUEST_CODE = 2;
    public static final int RC_BUY_VISIBILITY_RESPONSE_OK = 20;
    public static final String TAG_HIDE_FIELD_HOME_TOWN = "home_town";
    public static final String TAG_HIDE_FIELD_WORKING_AT = "working_at";
    public static final String TAG_HIDE_FIELD_GRADUATED_FROM = "graduated_from";
    public static final String TAG_HIDE_FIELD_CURRENT_CITY = "current_city";
}
