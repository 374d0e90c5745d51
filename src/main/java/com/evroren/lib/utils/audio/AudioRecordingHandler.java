/*
 * Callbacks a recorder uses to report errors, completion and elapsed time with amplitude.
 */
package com.evroren.lib.utils.audio;

public interface AudioRecordingHandler {
    void onRecordingError(String message);
    void onRecordSuccess();
    void onUpdateTime(double second, int maxAmplitude);
}
