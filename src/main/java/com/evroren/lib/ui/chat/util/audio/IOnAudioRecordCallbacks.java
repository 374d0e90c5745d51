/*
 * Receives recording start, stop with the file path, and elapsed-millisecond ticks.
 */
package com.evroren.lib.ui.chat.util.audio;

public interface IOnAudioRecordCallbacks {

    void onRecordStart();
    void onRecordStop(String audioFilePath);
    void onRecordTick(long timeUp);
}
