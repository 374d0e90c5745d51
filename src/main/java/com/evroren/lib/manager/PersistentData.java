/*
 * Keeps in-memory state shared between screens for as long as the process lives: the current feed
 * list, two chat message caches keyed by string, the place, song and GIF picked for a message, a
 * postponed message for each chat kind, and a lazily built media player. Most fields are static
 * and are shared no matter how they are reached, while the rest live in the one instance returned
 * by getInstance. It also converts between English status strings and localized resource array
 * entries by their matching index. logout resets only the feed list and the two caches.
 */
package com.evroren.lib.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.evroren.lib.model.user.ChatMessage;
import com.evroren.lib.model.user.FeedUser;
import com.evroren.lib.net.giphy.GiphyModel;
import com.evroren.lib.net.place.NearbyPlace;
import com.evroren.lib.net.spotify.SpotifySong;
import com.evroren.lib.utils.AppUtils;

import java.util.HashMap;
import java.util.List;

public class PersistentData {
    private static PersistentData current;

    public static List<FeedUser> currentFeedUsers;
    /**
     * Each cache maps a string key to a list of messages; the getters hand out these maps
     * themselves, so changes made by callers change the shared cache.
     */
    private static HashMap<String, List<ChatMessage>> mCachedChatMessages;
    private static HashMap<String, List<ChatMessage>> mCachedPaidChatMessages;
    private static NearbyPlace selectedLocation;
    private static SpotifySong selectedSong;
    private static GiphyModel selectedGiphy;
    private static boolean timeForReferralDialog = false;

    private MediaPlayer mediaPlayer;
    private Pair<String, String> postponedCrushMessage;
    private Pair<String, String> postponedShalomMessage;
    /**
     * Starts empty rather than null, so callers can read it before anything has been set.
     */
    private String countryCode = "";

    public UnreadMessagesMap unreadCrushesList = new UnreadMessagesMap();
    public UnreadMessagesMap unreadShalomsList = new UnreadMessagesMap();

    private boolean isLocationRefreshed=false;


    /**
     * Private, so instances come only from getInstance; each cache is created only when still
     * null, so a paid cache installed earlier through the setter is kept.
     */
    private PersistentData() {
        if (mCachedChatMessages == null)
            mCachedChatMessages = new HashMap<String, List<ChatMessage>>();
        if (mCachedPaidChatMessages == null)
            mCachedPaidChatMessages = new HashMap<String, List<ChatMessage>>();
    }

    public static synchronized PersistentData getInstance() {
        if (current == null) {
            current = new PersistentData();
        }
        return current;
    }

    public static HashMap<String, List<ChatMessage>> getCachedChatMessages() {
        return mCachedChatMessages;
    }

    public static List<FeedUser> getCurrentFeedUsers() {
        return currentFeedUsers;
    }

    public static void setCurrentFeedUsers(List<FeedUser> newCurrentFeedUsers) {
        currentFeedUsers = newCurrentFeedUsers;
    }

    public static HashMap<String, List<ChatMessage>> getmCachedPaidChatMessages() {
        return mCachedPaidChatMessages;
    }

    /**
     * Replaces the whole paid cache; passing null makes the getter return null, which logout
     * allows for.
     */
    public static void setmCachedPaidChatMessages(HashMap<String, List<ChatMessage>> mCachedPaidChatMessages) {
        PersistentData.mCachedPaidChatMessages = mCachedPaidChatMessages;
    }

    public static void setSelectedGiphy(GiphyModel mSelectedGiphy) {
        selectedGiphy = mSelectedGiphy;
    }


    public static GiphyModel getSelectedGiphy() {
        return selectedGiphy;
    }

    public static void setSelectedSong(SpotifySong mSelectedSong) {
        selectedSong = mSelectedSong;
    }

    public static NearbyPlace getSelectedLocation() {
        return selectedLocation;
    }

    public static void setSelectedLocation(NearbyPlace location) {
        selectedLocation = location;
    }

    public static SpotifySong getSelectedSong() {
        return selectedSong;
    }

    /**
     * The English array from AppUtils and the localized resource array are matched by index. If
     * English is {"Single","Married"} and the input is "married", index 1 matches and localized
     * entry 1 is returned, or English entry 1 if the localized array is shorter. Empty input or no
     * match gives "".
     */
    public String getLocalizedStatus(Context mContext, int arrayId, String englishStatus) {
        if (TextUtils.isEmpty(englishStatus))
            return "";
        String[] supportedEnglishCountries = getEnglishStatuses(mContext, arrayId);
        String[] supportedLocalizedCountries = mContext.getResources().getStringArray(arrayId);

        for (int i = 0; i < supportedEnglishCountries.length; i++) {
            if (englishStatus.equalsIgnoreCase(supportedEnglishCountries[i])) {
                return i < supportedLocalizedCountries.length ? supportedLocalizedCountries[i] : supportedEnglishCountries[i];
            }
        }
        return "";
    }

    /**
     * Does the reverse lookup: a position picked in the localized list gives the English string at
     * the same index, and a position at or past the end gives "".
     */
    public String getEnglishForStatus(Context mContext, int arrayId, int localizedPosition) {
        String[] supportedEnglishCountries = getEnglishStatuses(mContext, arrayId);
        if (localizedPosition >= supportedEnglishCountries.length)
            return "";
        return supportedEnglishCountries[localizedPosition];
    }

    public synchronized String[] getEnglishStatuses(Context mContext, int arrayId) {
        return AppUtils.getInstance().getEnglishFor(mContext, arrayId);
    }

    /**
     * The caches are cleared in place, so references to them held elsewhere see empty maps;
     * selections, postponed messages and the country code are left as they were.
     */
    public void logout() {
        setCurrentFeedUsers(null);
        if (getCachedChatMessages() != null)
            getCachedChatMessages().clear();
        if (getmCachedPaidChatMessages() != null)
            getmCachedPaidChatMessages().clear();
    }

    public void setPostponedMessage(String objectId, String message) {
        // A null object id clears the postponed message; otherwise the id is stored with the
        // message text, which may itself be null.
        postponedCrushMessage = objectId == null ? null : new Pair<>(objectId, message);
    }

    public void setPostponedPaidMessage(String objectId, String message) {
        postponedShalomMessage = objectId == null ? null : new Pair<>(objectId, message);
    }

    public Pair<String, String> getPostponedCrushMessage() {
        return postponedCrushMessage;
    }


    public Pair<String, String> getPostponedShalomMessage() {
        return postponedShalomMessage;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Built on the first request with the music audio stream, then the same player is returned on
     * every later call.
     */
    public MediaPlayer getMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        return mediaPlayer;
    }

    public boolean isLocationRefreshed() {
        return isLocationRefreshed;
    }

    public void setIsLocationRefreshed(boolean isLocationRefreshed) {
        this.isLocationRefreshed = isLocationRefreshed;
    }

    public static boolean isTimeForReferralDialog() {
        return timeForReferralDialog;
    }

    public static void setTimeForReferralDialog(boolean timeForReferralDialog) {
        PersistentData.timeForReferralDialog = timeForReferralDialog;
    }
}
