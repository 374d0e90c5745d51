/*
 * Records microphone audio to an MPEG-4/AAC file through MediaRecorder and reports progress to an
 * AudioRecordingHandler. startRecording first ends any earlier session through stopRecording. It
 * then prepares and starts a fresh recorder and launches a polling thread that reports elapsed
 * seconds and peak amplitude about every 10 ms. The volatile isRecording flag is the shared
 * signal: stopRecording clears it, waits for the poller to finish, then stops and releases the
 * recorder.
 */
package com.evroren.lib.utils.audio;

import android.media.MediaRecorder;

import com.evroren.lib.utils.Log;

import java.io.File;
import java.io.IOException;

public class AudioRecording {
    private Thread recordingThread;
    private volatile boolean isRecording = false;
    private MediaRecorder mediaRecorder;
    private String filename;
    private AudioRecordingHandler handler;
    private long startTime;

    public AudioRecording(String filename, AudioRecordingHandler handler) {
        this.filename = filename;
        this.handler = handler;
    }

    /**
     * Polling loop run inside recordingThread; it reads startTime and mediaRecorder, so both must
     * be set before it starts.
     */
    private Thread timeThread = new Thread() {
        double seconds = 0.0;

        public void run() {
            try {
                while(!isInterrupted() && isRecording()) {

                    // Elapsed milliseconds become seconds, e.g. 2500 ms gives 2.5.
                    seconds = (System.currentTimeMillis() - startTime) / 1000F;

                    handler.onUpdateTime(seconds, mediaRecorder.getMaxAmplitude());
                    Thread.sleep(10);
                }
                seconds = 0.0;
            } catch (InterruptedException e) {
                seconds = 0.0;
            }
        }
    };

    public synchronized void startRecording() {
        // Ends any running session first, so its recorder is released before a new one takes the
        // same output file.
        stopRecording();

        mediaRecorder = new MediaRecorder();
        // MediaRecorder requires this order: source, then output format, then output file and
        // encoder, all before prepare.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(filename);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
            // The flag and start time are set before the poller starts; otherwise its loop would
            // exit at once or report a wrong time.
            isRecording = true;
            startTime = System.currentTimeMillis();
            recordingThread = new Thread(timeThread);
            recordingThread.start();
        } catch (IOException e) {
            isRecording = false;
            mediaRecorder.release();
            mediaRecorder = null;

            handler.onRecordingError(e.getMessage());
            try {
                if (recordingThread != null) {
                    recordingThread.join();
                }
            } catch (InterruptedException er) {
                er.printStackTrace();
            }
            e.printStackTrace();
        } catch (IllegalStateException ex) {
            Log.e(ex.getMessage());
        }
        if (mediaRecorder != null) mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {

            }
        });
    }

    public synchronized void stopRecording() {
        // Clearing the flag ends the poller's loop, and joining it afterwards keeps it from
        // calling getMaxAmplitude on the recorder released below.
        isRecording = false;

        if (null != recordingThread) {
            try {
                recordingThread.join();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (null != mediaRecorder) {
            try {
                mediaRecorder.stop();
            } catch(RuntimeException ex) {
                // stop() fails when nothing valid was recorded; discard the incomplete file
                File file = new File(filename);
                if (file.exists()) {
                    file.delete();
                }
            }
            mediaRecorder.release();
            // Nulling it makes a repeated stopRecording skip the stop and release.
            mediaRecorder = null;
        }
    }

    public boolean isRecording() {
        return isRecording;
    }
}
