/*
 * Persists app state in three SharedPreferences files, all reached through the application-wide
 * context, behind a lazily created singleton. Objects such as the current user, match user,
 * location, update response, swipe limits and unsent messages are stored as Gson JSON strings, and
 * flags, counters and timestamps as primitives. Every write ends with apply, so later reads
 * through the same preferences see the new value at once while the disk write happens in the
 * background. Swipe limits live in the global file, which clearPreferences never touches, so
 * per-user swipe records outlast a clear.
 */
package com.evroren.lib.manager;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evroren.lib.model.chat.UnSendMessage;
import com.evroren.lib.model.limit.SwipeLimit;
import com.evroren.lib.model.match.MatchUser;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.model.user.Location;
import com.evroren.lib.model.user.UpdateResponse;
import com.evroren.lib.utils.Log;
import com.evroren.lib.utils.gson.AppGson;
import com.google.gson.JsonSyntaxException;
import com.velrotor.ui.VelrotorApplication;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps no state besides the singleton. Each accessor looks its preferences file up again by name,
 * and Android returns the same cached instance for a given name.
 */
@SuppressLint({"StaticFieldLeak", "CommitPrefEdits"})
public class SettingManager {
    // Created on the first getInstance call and never replaced afterward.
    private static SettingManager current;

    // These are screen selectors for the VIP popup methods. Any value other than
    // POPUP_VIP_SETTINGS, not only 2, selects the messages keys.
    public static final int POPUP_VIP_SETTINGS = 1;
    public static final int POPUP_VIP_MESSAGES = 2;

    // Synchronized so that two threads making the first call cannot each create an instance.
    public synchronized static SettingManager getInstance() {
        if (current == null) {
            current = new SettingManager();
        }
        return current;
    }

    // In the shown code this file holds only the swipe-limit entries, and clearPreferences leaves
    // it untouched.
    private SharedPreferences getGlobalPreferences() {
        return VelrotorApplication.getGeneralContext()
                .getSharedPreferences("VelroTorPrefsGLOBAL", Service.MODE_PRIVATE);
    }

    private SharedPreferences getSharedPreferences() {
        return VelrotorApplication.getGeneralContext()
                .getSharedPreferences("VelroTorPrefs", Service.MODE_PRIVATE);
    }

    // Holds the caller-keyed status flags and the notification id, and clearPreferences wipes it.
    private SharedPreferences getSharedPreferencesReligions() {
        return VelrotorApplication.getGeneralContext()
                .getSharedPreferences("VelroTorSettingPrefs", Service.MODE_PRIVATE);
    }

    // Serializes the whole user under the key "curent_user", and getCurrentUser must read that
    // exact spelling back.
    public synchronized void setCurrentUser(CurrentUser curentUser) {
        SharedPreferences settingsPref;
        SharedPreferences.Editor settingEdit;
        settingsPref = getSharedPreferences();
        String json = AppGson.getInstance().getGson().toJson(curentUser);
        settingEdit = settingsPref.edit();
        settingEdit.putString("curent_user", json);
        settingEdit.apply();
    }

    // Returns null both when nothing is stored and when parsing throws any exception.
    public synchronized CurrentUser getCurrentUser() {
        SharedPreferences settingsPref;
        settingsPref = getSharedPreferences();

        String json = settingsPref.getString("curent_user", "");

        if (!TextUtils.isEmpty(json)) {
            try {
                return AppGson.getInstance().getGson().fromJson(json, CurrentUser.class);
            } catch (Exception ex) {
                return null;
            }
        }

        return null;
    }

    // Unlike getCurrentUser, this has no empty check. A missing key reads as "", which Gson parses
    // to null, and only JsonSyntaxException is turned into null.
    public synchronized MatchUser getCurrentCrushUser() {
        SharedPreferences settingsPref;
        settingsPref = getSharedPreferences();

        String json = settingsPref.getString("curent_crush_user", "");
        try {
            return AppGson.getInstance().getGson().fromJson(json, MatchUser.class);
        } catch (JsonSyntaxException ex) {
            return null;
        }
    }

    public void setCurrentCrushUser(MatchUser user) {
        SharedPreferences settingsPref;
        SharedPreferences.Editor settingEdit;
        settingsPref = getSharedPreferences();
        String json = AppGson.getInstance().getGson().toJson(user);
        settingEdit = settingsPref.edit();
        settingEdit.putString("curent_crush_user", json);
        settingEdit.apply();
    }

    // Reads the same "curent_crush_user" entry, so the two getters always agree.
    public MatchUser getCurrentShalomUser() {
        return getCurrentCrushUser();
    }

    // Writes the same entry that setCurrentCrushUser writes.
    public void setCurrentShalomUser(MatchUser user) {
        setCurrentCrushUser(user);
    }

    // Returns null when no token has ever been stored.
    public String getAccesToken() {
        SharedPreferences settingsPref;
        settingsPref = getSharedPreferences();

        if (settingsPref != null) {
            return settingsPref.getString("access_token_key", null);
        } else {
            return null;
        }
    }

    // Passing null stores null for the key, which SharedPreferences treats as removing it.
    public void setAccesToken(String value) {
        SharedPreferences settingsPref;
        SharedPreferences.Editor settingEdit;
        settingsPref = getSharedPreferences();

        settingEdit = settingsPref.edit();
        settingEdit.putString("access_token_key", value);
        settingEdit.apply();

    }

    public boolean getHasNewMessages() {
        SharedPreferences settingsPref;
        settingsPref = getSharedPreferences();

        return settingsPref != null && settingsPref.getBoolean("has_new_messages", false);
    }

    public void setHasNewMessages(boolean value) {
        SharedPreferences settingsPref;
        SharedPreferences.Editor settingEdit;
        settingsPref = getSharedPreferences();

        settingEdit = settingsPref.edit();
        settingEdit.putBoolean("has_new_messages", value);
        settingEdit.apply();

    }

    // Returns false both when the flag is unset and when it was stored false.
    public boolean getUserWasUncrush() {
        SharedPreferences settingsPref;
        settingsPref = getSharedPreferences();

        return settingsPref != null && settingsPref.getBoolean("user_was_uncrush", false);
    }

    public void setUserWasUncrush(boolean value) {
        SharedPreferences settingsPref;
        SharedPreferences.Editor settingEdit;
        settingsPref = getSharedPreferences();

        settingEdit = settingsPref.edit();
        settingEdit.putBoolean("user_was_uncrush", value);
        settingEdit.apply();
    }

    public boolean getUserWasBlock() {
        SharedPreferences settingsPref;
        settingsPref = getSharedPreferences();

        return settingsPref != null && settingsPref.getBoolean("user_was_block", false);
    }

    public void setUserWasBlock(boolean value) {
        SharedPreferences settingsPref;
        SharedPreferences.Editor settingEdit;
        settingsPref = getSharedPreferences();

        settingEdit = settingsPref.edit();
        settingEdit.putBoolean("user_was_block", value);
        settingEdit.apply();

    }

    // Pairs with getCurrentFeedUsersType, which reads -1 while nothing has been stored.
    public void setCurrentFeedUsersType(int type) {
        SharedPreferences settingsPref;
        SharedPreferences.Editor settingEdit;
        settingsPref = getSharedPreferences();

        settingEdit = settingsPref.edit();
        settingEdit.putInt(ManagerConstants.CURREN_FEED_USER_TYPE, type);
        settingEdit.apply();
    }

    public void setSelectNavItemPos(int type) {
        SharedPreferences settingsPref;
        SharedPreferences.Editor settingEdit;
        settingsPref = getSharedPreferences();

        settingEdit = settingsPref.edit();
        settingEdit.putInt(ManagerConstants.NAV_ITEM_POS, type);
        settingEdit.apply();
    }

    public void setLocation(Location location) {
        SharedPreferences settingsPref;
        SharedPreferences.Editor settingEdit;
        settingsPref = getSharedPreferences();
        String json = AppGson.getInstance().getGson().toJson(location);
        settingEdit = settingsPref.edit();
        settingEdit.putString("location", json);
        settingEdit.apply();
    }

    // Has no try/catch, so malformed stored JSON throws to the caller. A missing key yields null.
    public Location getLocation() {
        String json = getSharedPreferences().getString("location", "");
        return AppGson.getInstance().getGson().fromJson(json, Location.class);
    }

    // Stores the response only when it carries an interstitial or a feed ad. Otherwise the
    // previously stored response stays, and a null response or null getAds() throws.
    public void setUpdateResponse(UpdateResponse response){
        if(response.getAds().getInterstitial() != null || response.getAds().getFeed() != null){
            SharedPreferences settingsPref;
            SharedPreferences.Editor settingEdit;
            settingsPref = getSharedPreferences();
            settingEdit = settingsPref.edit();
            settingEdit.putString("key_update_response", AppGson.getInstance().getGson().toJson(response));
            settingEdit.apply();
        }
    }

    // Never returns null for a missing entry: a fresh empty UpdateResponse stands in when nothing
    // has been stored.
    public UpdateResponse getUpdateResponse(){
        SharedPreferences settingsPref;
        settingsPref = getSharedPreferences();

        if (settingsPref != null) {
            String jsonAds = settingsPref.getString("key_update_response", null);
            if (!TextUtils.isEmpty(jsonAds)){
                return AppGson.getInstance().getGson().fromJson(jsonAds, UpdateResponse.class);
            } else{
                return new UpdateResponse();
            }
        } else {
            return new UpdateResponse();
        }
    }

    // Reads the count and then writes count+1. A stored 4 becomes 5, and the first call on an
    // empty file stores 1.
    public void incrementCountOpen(){
        SharedPreferences settingsPref;
        SharedPreferences.Editor settingEdit;
        settingsPref = getSharedPreferences();

        settingEdit = settingsPref.edit();
        settingEdit.putInt("key_count_opens", getAppCountOpens()+1);
        settingEdit.apply();
    }

    public int getAppCountOpens(){
        SharedPreferences settingsPref;
        settingsPref = getSharedPreferences();

        if (settingsPref != null) {
            return settingsPref.getInt("key_count_opens", 0);
        } else {
            return 0;
        }
    }

    // Returns the epoch milliseconds written by trackInterstitialAdShown, or 0 if it was never
    // called.
    public long getInterstitialLastShown(){
        SharedPreferences settingsPref;
        settingsPref = getSharedPreferences();

        if (settingsPref != null) {
            return settingsPref.getLong("key_interstial_date_shown",0);
        } else {
            return 0;
        }
    }

    public void trackInterstitialAdShown(){
        SharedPreferences settingsPref;
        SharedPreferences.Editor settingEdit;
        settingsPref = getSharedPreferences();

        settingEdit = settingsPref.edit();
        settingEdit.putLong("key_interstial_date_shown", new Date().getTime());
        settingEdit.apply();
    }

    // The set that getStringSet returns must not be changed in place, so callers should build a
    // new set and pass it to setAdsMatched.
    public Set<String> getAdsMatched(){
        SharedPreferences settingsPref;
        settingsPref = getSharedPreferences();

        if (settingsPref != null) {
            return settingsPref.getStringSet("key_native_ads_matched", new HashSet<>());
        } else {
            return new HashSet<>();
        }
    }

    public void setAdsMatched(Set<String> adsMatched){
        SharedPreferences settingsPref;
        SharedPreferences.Editor settingEdit;
        settingsPref = getSharedPreferences();

        settingEdit = settingsPref.edit();
        settingEdit.putStringSet("key_native_ads_matched", adsMatched);
        settingEdit.apply();
    }

    // Only ever writes true, so the flag is cleared only through removeEntry or clearPreferences.
    // For example, screen 2 sets the MESSAGES key.
    public void setShowFirstTimeVipPopup(int screen){
        SharedPreferences settingsPref;
        SharedPreferences.Editor settingEdit;
        settingsPref = getSharedPreferences();

        settingEdit = settingsPref.edit();

        settingEdit.putBoolean( screen == POPUP_VIP_SETTINGS ? "key_POPUP_VIP_SETTINGS_FIRST_TIME":
                                                            "key_POPUP_VIP_MESSAGES_FIRST_TIME",
                                true);

        settingEdit.apply();
    }

    // Chooses its key by the same rule as setShownFirstTimeVipPopup, and returns false while that
    // key is unset.
    public boolean getShownFirstTimeVipPopup(int screen){
        SharedPreferences settingsPref;
        settingsPref = getSharedPreferences();

        return settingsPref != null && settingsPref.getBoolean(screen == POPUP_VIP_SETTINGS ? "key_POPUP_VIP_SETTINGS_FIRST_TIME":
                "key_POPUP_VIP_MESSAGES_FIRST_TIME", false);
    }

    // The count is stored as a long, and 0 is returned before the first increment.
    public long getScreenOpensForVip(int screen){
        SharedPreferences settingsPref;
        settingsPref = getSharedPreferences();

        if (settingsPref != null) {
            return settingsPref.getLong(screen == POPUP_VIP_SETTINGS ? "key_POPUP_VIP_SETTINGS_RECURRENT": "key_POPUP_VIP_MESSAGES_RECURRENT",0);
        } else {
            return 0;
        }
    }

    // Reads the count through getScreenOpensForVip and writes it back plus one, under the same
    // screen-selected key. For example, 9 becomes 10.
    public void incrementScreenOpensForVipAndReferral(int screen){
        SharedPreferences settingsPref;
        SharedPreferences.Editor settingEdit;
        settingsPref = getSharedPreferences();

        settingEdit = settingsPref.edit();

        settingEdit.putLong(screen == POPUP_VIP_SETTINGS ? "key_POPUP_VIP_SETTINGS_RECURRENT": "key_POPUP_VIP_MESSAGES_RECURRENT", getScreenOpensForVip(screen) + 1);
        settingEdit.apply();
    }

    public int getCurrentFeedUsersType() {
        SharedPreferences settingsPref;
        settingsPref = getSharedPreferences();

        if (settingsPref != null) {
            return settingsPref.getInt(ManagerConstants.CURREN_FEED_USER_TYPE, -1);
        } else {
            return -1;
        }
    }

    // The key appends the user id, so each user keeps a separate record. Any exception, such as a
    // null current user, is logged and nothing is written.
    public void setCurrentSwipes(SwipeLimit swipeLimit) {
        try {
            SharedPreferences settingsPref;
            SharedPreferences.Editor settingEdit;
            settingsPref = getGlobalPreferences();

            settingEdit = settingsPref.edit();

            settingEdit.putString("CURRENT_SWIPES_MADE_" + swipeLimit.getCurrentUser().get_id(), AppGson.getInstance().getGson().toJson(swipeLimit));

            settingEdit.apply();
        } catch (Exception ex) {
            Log.e(ex.getMessage());
        }
    }

    // Falls back to a new SwipeLimit when nothing is stored, when parsing fails, or when user is
    // null (the resulting exception is caught and logged).
    public SwipeLimit getCurrentSwipes(CurrentUser user) {
        SharedPreferences settingsPref;
        settingsPref = getGlobalPreferences();

        if (settingsPref != null) {
            try {
                String key = "CURRENT_SWIPES_MADE_" + user.get_id();
                String json = settingsPref.getString(key, "");

                if (!TextUtils.isEmpty(json)) {
                    return AppGson.getInstance().getGson().fromJson(json, SwipeLimit.class);
                } else
                    return new SwipeLimit();
            } catch (Exception ex) {
                Log.e(ex.getMessage());
            }
        }

        return new SwipeLimit();
    }

    // The caller chooses the key, so only a stored false turns a status off for getStatus.
    public void setStatus(boolean on, String statusKey) {
        SharedPreferences settingsPref;
        SharedPreferences.Editor settingEdit;
        settingsPref = getSharedPreferencesReligions();

        settingEdit = settingsPref.edit();
        settingEdit.putBoolean(statusKey, on);
        settingEdit.apply();
    }

    public boolean getStatus(String statusKey) {
        SharedPreferences settingsPref;
        settingsPref = getSharedPreferencesReligions();

        // A status that was never stored counts as enabled
        return settingsPref != null && (!settingsPref.contains(statusKey) || settingsPref.getBoolean(statusKey, true));
    }

    // Reads from the same file as the status flags, and defaults to 0 when the id is unset.
    public int loadNotificationId() {
        SharedPreferences settingsPref;
        settingsPref = getSharedPreferencesReligions();

        if (settingsPref != null) {
            return settingsPref.getInt(ManagerConstants.NOTIFICATION_ID, 0);
        } else {
            return 0;
        }
    }

    // Returns "" rather than null when no login type has been stored.
    public String getLoginType() {
        SharedPreferences settingsPref;
        settingsPref = getSharedPreferences();

        if (settingsPref != null) {
            return settingsPref.getString("LOGIN_TYPE", "");
        } else {
            return "";
        }
    }

    public void setLoginType(String type) {
        SharedPreferences settingsPref;
        SharedPreferences.Editor settingEdit;
        settingsPref = getSharedPreferences();
        settingEdit = settingsPref.edit();
        settingEdit.putString("LOGIN_TYPE", type);
        settingEdit.apply();
    }

    // Uses the raw recipient id as the key, with no prefix, in the main file.
    // removeEntry(toUserId) deletes it.
    public void setUnSendMessage(String toUserId, UnSendMessage unSendMessage) {
        SharedPreferences settingsPref;
        SharedPreferences.Editor settingEdit;
        settingsPref = getSharedPreferences();
        settingEdit = settingsPref.edit();
        String json = AppGson.getInstance().getGson().toJson(unSendMessage);
        settingEdit.putString(toUserId, json);
        settingEdit.apply();
    }

    // A missing entry parses to null through Gson, and malformed JSON is also turned into null.
    public UnSendMessage getUnSendMessage(String toUserId) {
        String json = getSharedPreferences().getString(toUserId, "");
        try {
            return AppGson.getInstance().getGson().fromJson(json, UnSendMessage.class);
        } catch (JsonSyntaxException ex) {
            return null;
        }
    }

    // Removes the key from the main file only. The global and status files are not affected.
    public void removeEntry(String key) {

        SharedPreferences settingsPref;
        SharedPreferences.Editor editor;
        settingsPref = getSharedPreferences();
        editor = settingsPref.edit();
        editor.remove(key);
        editor.apply();
    }

    // Clears the main file and the status file. The global file that holds swipe records is left
    // as it is.
    public void clearPreferences() {
        getSharedPreferences().edit().clear().apply();
        getSharedPreferencesReligions().edit().clear().apply();
    }
}
