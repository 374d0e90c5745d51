/*
 * Callback that receives a finished voice recording's file path and its duration text.
 */
package com.evroren.lib.ui.chat.common;

public interface IOnRecordDone {

    void onRecordDone(String audioPath, String audioDuration);
}
