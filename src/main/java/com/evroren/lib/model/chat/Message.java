/*
 * A Gson data holder with a getter and setter per field, except the display name and the paid
 * match id, which have setters only. Gson reads and writes the fields directly under their
 * @SerializedName keys, so a key missing from the JSON leaves its field at the Java default: null,
 * 0 or false. Gson builds instances through the implicit no-argument constructor, which is what
 * lets the field initializers run on read.
 */
package com.evroren.lib.model.chat;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * One chat message, as the server lists and sends it and as the app posts it. In a posted
 * message user_id names the receiver; in the server's messages it names the sender. send and mine
 * are the app's own state and never travel: a message read from JSON counts as sent.
 */
public class Message {

    @SerializedName("message_id")
    private String messageId;

    @SerializedName("user_id")
    private String userId;

    @SerializedName("user_displayName")
    private String userDisplayName;

    @SerializedName("user_profile_pic_url")
    private String userProfilePicUrl;

    @SerializedName("match_id")
    private String matchId;

    @SerializedName("paid_match_id")
    private String paidMatchId;

    @SerializedName("type")
    private int type;

    @SerializedName("text")
    private String text;

    /**
     * Parsed with the date format of whichever Gson instance reads it; a string it cannot parse
     * fails the whole message, not just this field.
     */
    @SerializedName("created_at")
    private Date createdAt;

    @SerializedName("is_read")
    private boolean isRead;

    /**
     * Null when the JSON has no metadata key, so check it before reading attachment details.
     */
    @SerializedName("metadata")
    private MessageMetadata metadata;

    /**
     * Marked transient, so Gson neither reads nor writes it; only this initializer and setSend
     * ever set it.
     */
    private transient boolean send = true;

    /**
     * Also transient, so it starts false on every read and changes only through setMine.
     */
    private transient boolean mine;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public String getMatchId() {
        return matchId;
    }

    public void setMatchId(String matchId) {
        this.matchId = matchId;
    }

    public void setPaidMatchId(String paidMatchId) {
        this.paidMatchId = paidMatchId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    public MessageMetadata getMetadata() {
        return metadata;
    }

    public void setMetadata(MessageMetadata metadata) {
        this.metadata = metadata;
    }

    public boolean isSend() {
        return send;
    }

    public void setSend(boolean send) {
        this.send = send;
    }

    public boolean isMine() {
        return mine;
    }

    public void setMine(boolean mine) {
        this.mine = mine;
    }
}
