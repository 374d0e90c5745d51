/*
 * Callbacks that send outgoing chat content. Text and an audio file path are passed as raw values,
 * while a photo, location, GIF, sticker or video arrives as a message that may be null.
 */
package com.evroren.lib.ui.chat.common;

import android.support.annotation.Nullable;

import com.evroren.lib.model.chat.Message;

// Is used in _ChatAttachmentFragment_ ....!

public interface IOnSendActions {

    void onSendText(String text);

    void onSendPhoto(@Nullable Message message);

    void onSendLocation(@Nullable Message message);

    void onSendGif(@Nullable Message message);

    void onSendSticker(@Nullable Message message);

    void onSendAudio(@Nullable String path);

    void onSendVideo(@Nullable Message message);
}
