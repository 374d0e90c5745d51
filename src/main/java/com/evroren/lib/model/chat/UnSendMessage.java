package com.evroren.lib.model.chat;

/**
 * The text left in a chat's input when the chat was closed, kept per match.
 */
public class UnSendMessage {

    private String matchId;
    private String message;

    public UnSendMessage(String matchId, String message) {
        this.matchId = matchId;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
