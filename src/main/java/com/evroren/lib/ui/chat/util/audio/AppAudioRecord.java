package com.evroren.lib.ui.chat.util.audio;

import android.media.MediaRecorder;
import android.os.CountDownTimer;

import com.blankj.utilcode.util.LogUtils;

/**
 * Records microphone audio as AAC in an MPEG-4 container to filename. A countdown of recordTime ms
 * stops the recording on its own.
 */
public class AppAudioRecord {

    private MediaRecorder mediaRecorder;
    private CountDownTimer countDownTimer;
    private long recordTime;
    private String filename;
    private IOnAudioRecordCallbacks onAudioRecordCallbacks;
    private boolean isRecording = false;

    public AppAudioRecord(String filename, long recordTime, IOnAudioRecordCallbacks readyCallback) {
        this.filename = filename;
        this.recordTime = recordTime;
        this.onAudioRecordCallbacks = readyCallback;
    }

    public synchronized void startRecording() {

        // A fresh recorder on each start. The call order is required by MediaRecorder: source
        // before output format, and format before encoder and prepare().
        this.mediaRecorder = new MediaRecorder();
        this.mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        this.mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        this.mediaRecorder.setOutputFile(filename);
        this.mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        try {

            // The timer starts before prepare(). If prepare or start throws, nothing is recorded:
            // the recorder is released and the timer cancelled, so no stop is reported.
            startRecordTime(recordTime);

            this.mediaRecorder.prepare();
            this.mediaRecorder.start();

            isRecording = true;

            if(onAudioRecordCallbacks != null)
                onAudioRecordCallbacks.onRecordStart();

        } catch (Exception ex) {
            LogUtils.e(ex.getMessage());
            this.mediaRecorder.release();
            this.mediaRecorder = null;
            countDownTimer.cancel();
        }
    }

    public synchronized void stopRecording() {

        // onRecordStop is reported only when a recorder stopped cleanly; stop() throws when the
        // file holds no valid audio. The timer is cancelled either way.
        isRecording = false;

        if (this.mediaRecorder != null) {
            try {
                this.mediaRecorder.stop();

                if(onAudioRecordCallbacks != null)
                    onAudioRecordCallbacks.onRecordStop(filename);
            } catch (Exception ex) {
                LogUtils.e(ex.getMessage());
            } finally {
                this.mediaRecorder.release();
                this.mediaRecorder = null;
            }
        }

        if(countDownTimer != null)
            countDownTimer.cancel();
    }

    private void startRecordTime(long timeRecord)
    {
        // Ticks every 1000 ms. onFinish stops the recording once recordTime has passed.
        countDownTimer = new CountDownTimer(timeRecord, 1000) {
            long timeUp = 0;
            @Override
            public void onTick(long l) {
                // Counts ticks instead of using the remaining time l. The first tick comes at
                // once, so the reports are 0, 1000, 2000, and so on.
                if (onAudioRecordCallbacks != null)
                    onAudioRecordCallbacks.onRecordTick(timeUp);
                timeUp += 1000;
            }

            @Override
            public void onFinish() {
                stopRecording();
            }
        }.start();
    }

    public boolean isRecording() {
        return isRecording;
    }
}
