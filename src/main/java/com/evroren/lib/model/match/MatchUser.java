/*
 * Carries one match entry read from JSON: the matched user's identity and picture, when the match
 * was made, the latest message state and how close the match is to expiring. The annotations map
 * each snake_case or mixed-case JSON key onto a field. The paid and ad flags are stored as ints
 * and read back as booleans. The "ago" and "to expire" values each come as a string amount plus a
 * separate unit string, so callers must read the pair together.
 */
package com.evroren.lib.model.match;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

/**
 * Keys in the JSON that have no matching property are skipped rather than making deserialization
 * fail.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MatchUser {

    /**
     * Kept as an int; isPaid() turns it into a boolean, so any positive value means paid, and 0 or
     * a negative value means not paid.
     */
    @JsonProperty("is_paid")
    private int isPaid;

    @JsonProperty("match_id")
    private String matchId;

    @JsonProperty("user_id")
    private String userId;

    @JsonProperty("user_displayName")
    private String userDisplayName;

    @JsonProperty("user_profile_pic_url")
    private String userProfilePicUrl;

    /**
     * The constructor fills this with the current time, so a payload that lacks matched_on keeps
     * the time the object was built rather than null.
     */
    @JsonProperty("matched_on")
    private Date matchedOn;

    @JsonProperty("matched_ago")
    private String matchedAgo;

    @JsonProperty("matched_ago_unit")
    private String matchedAgoUnit;

    @JsonProperty("newMessages")
    private boolean newMessages;

    @JsonProperty("last_text")
    private String lastText;

    @JsonProperty("unread_messages_flag")
    private boolean unreadMessagesFlag;

    /**
     * Stays 0 when the JSON omits it, because the constructor sets it explicitly.
     */
    @JsonProperty("percentage_to_expire")
    private int percentageToExpire;

    @JsonProperty("time_to_expire")
    private String timeToExpire;

    @JsonProperty("time_to_expire_unit")
    private String timeToExpireUnit;


    @JsonProperty("gender")
    private String gender;

    /**
     * Read through isAdMatch() under the same positive-means-true rule as isPaid.
     */
    @JsonProperty("ad_match")
    private int adMatch;

    /**
     * Defaults set here survive deserialization for any key that is absent from the payload.
     */
    public MatchUser() {
        this.matchedOn = new Date();
        this.isPaid = 0;
        this.adMatch = 0;
        this.percentageToExpire = 0;
    }

    public String getMatchId() {
        return matchId;
    }

    public void setMatchId(String matchId) {
        this.matchId = matchId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserDisplayName() {
        return userDisplayName;
    }

    public void setUserDisplayName(String userDisplayName) {
        this.userDisplayName = userDisplayName;
    }

    public String getUserProfilePicUrl() {
        return userProfilePicUrl;
    }

    public void setUserProfilePicUrl(String userProfilePicUrl) {
        this.userProfilePicUrl = userProfilePicUrl;
    }

    public Date getMatchedOn() {
        return matchedOn;
    }

    public void setMatchedOn(Date matchedOn) {
        this.matchedOn = matchedOn;
    }

    public String getMatchedAgo() {
        return matchedAgo;
    }

    public void setMatchedAgo(String matchedAgo) {
        this.matchedAgo = matchedAgo;
    }

    public String getMatchedAgoUnit() {
        return matchedAgoUnit;
    }

    public void setMatchedAgoUnit(String matchedAgoUnit) {
        this.matchedAgoUnit = matchedAgoUnit;
    }

    public boolean isNewMessages() {
        return newMessages;
    }

    public void setNewMessages(boolean newMessages) {
        this.newMessages = newMessages;
    }

    public String getLastText() {
        return lastText;
    }

    public void setLastText(String lastText) {
        this.lastText = lastText;
    }

    public boolean isUnreadMessagesFlag() {
        return unreadMessagesFlag;
    }

    public void setUnreadMessagesFlag(boolean unreadMessagesFlag) {
        this.unreadMessagesFlag = unreadMessagesFlag;
    }


    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * Examples: 1 and 2 both give true, while 0 and -1 give false.
     */
    public boolean isPaid() {
        return isPaid > 0;
    }

    public void setIsPaid(int isPaid) {
        this.isPaid = isPaid;
    }

    /**
     * Any value above zero counts as an ad match.
     */
    public boolean isAdMatch() {
        return adMatch > 0;
    }

    public void setAdMatch(int adMatch) {
        this.adMatch = adMatch;
    }

    public int getPercentageToExpire() {
        return percentageToExpire;
    }

    public void setPercentageToExpire(int percentageToExpire) {
        this.percentageToExpire = percentageToExpire;
    }

    public String getTimeToExpire() {
        return timeToExpire;
    }

    public void setTimeToExpire(String timeToExpire) {
        this.timeToExpire = timeToExpire;
    }

    public String getTimeToExpireUnit() {
        return timeToExpireUnit;
    }

    public void setTimeToExpireUnit(String timeToExpireUnit) {
        this.timeToExpireUnit = timeToExpireUnit;
    }


}
