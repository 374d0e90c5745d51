/*
 * Integer codes 1 to 8 that name the kind of content in a chat message. The class is final and
 * holds only these constants.
 */
package com.evroren.lib.model;

public final class ChatMessageType {

    public static final int TEXT = 1;
    public static final int SONG = 2;
    public static final int GIF = 3;
    public static final int PLACE = 4;
    public static final int VOICE_NOTE = 5;
    public static final int PHOTO = 6;
    public static final int VIDEO = 7;
    public static final int STICKER = 8;
}
