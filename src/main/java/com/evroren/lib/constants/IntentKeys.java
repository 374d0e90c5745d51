/*
 * Extra names used to pass values between screens through intents. Values are matched by exact
 * string, so both the sender and the receiver must use these constants. Most keys are lowercase
 * with underscores, others are uppercase or camelCase, and a typo in any of them reads back as a
 * missing extra.
 */
package com.evroren.lib.constants;

public class IntentKeys {
    public static final String USER_ID = "user_id";
    public static final String USER_IS_NEW = "user_is_new";
    public static final String ICON_INTENT = "ICON_INTENT";
    /**
     * This key is the bare word tab, so it is easy to clash with another extra of the same name in
     * one intent.
     */
    public static final String CRUSH_LIST_TAB = "tab";
    public static final String CRUSH_LIST_TAB_CRUESH = "tabCrush";
    public static final String CRUSH_LIST_TAB_SHALOM = "tabShalom";
    public static final String USER_CHANGED = "user_changed";
    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
    public static final String EXTRA_URL = "EXTRA_URL";
    /**
     * Unlike most keys here, this one is written in package-qualified form.
     */
    public static final String PROFILE_EDIT_CURRENT_PICTURE_INDEX = "com.velrotor.profile.edit.current_picture_index";
    public static final String EXTRA_MATCH_USER = "EXTRA_MATCH_USER";
    public static final String EXTRA_IMAGE_PATH = "EXTRA_IMAGE_PATH";
    public static final String EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH";
    public static final String EXTRA_FROM_SHALOM_LIST = "EXTRA_FROM_SHALOM_LIST";
    public static final String EXECUTE_REQUEST = "execute_request";
    public static final String RELOAD_CRUSH_LIST = "reloadCrushList";
    public static final String PUSH_ALERT = "alert";
    public static final String RELOAD_PAID = "reload_paid";
    public static final String MATCH_ID = "match_id";
    public static final String MATCH_AGO = "matched_ago";
    public static final String MATCH_AGO_UNIT = "matched_ago_unit";
    public static final String WITH_SWIPE_CONTROLS = "with_swipe_controls";
    public static final String USER_FIRST_NAME_EXTRA = "user_first_name";
    public static final String USER_PROFILE_PIC_URL_EXTRA = "user_profile_pic_url";
    public static final String USER_PROFILE_GENDER_EXTRA = "user_gender";
    /**
     * The leading dollar sign is part of the key and must be kept exactly.
     */
    public static final String BRANCH_USER_ID = "$object_id";
    public static final String LOVERS_FROM_SHALOM_BTN = "lovers_from_shalom_btn";

}
