/*
 * Hold-to-record voice notes on a progress bar. Pressing the bar asks for permissions and starts
 * an AppAudioRecord that writes to the temp audio file with a 15 second limit, and lifting or
 * cancelling the touch stops it. The recorder reports start, tick and stop through
 * IOnAudioRecordCallbacks. Each callback runs its work on the UI thread of the application's
 * current activity, updating the bar and the duration text. On stop, the file path and the last
 * duration text go to IOnRecordDone and the record fragment is dismissed. The duration is written
 * on each tick and read on stop.
 */
package com.evroren.lib.ui.chat.control.box.actions;

import android.annotation.SuppressLint;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.blankj.utilcode.util.PermissionUtils;
import com.evroren.lib.ui.chat.common.IOnRecordDone;
import com.evroren.lib.ui.chat.control.box.views.ChatRecordFragment;
import com.evroren.lib.ui.chat.util.audio.AppAudioRecord;
import com.evroren.lib.ui.chat.util.audio.IOnAudioRecordCallbacks;
import com.velrotor.ui.AppConfig;
import com.velrotor.ui.VelrotorApplication;

import java.io.File;
import java.util.concurrent.TimeUnit;

import lolodev.permissionswrapper.callback.OnRequestPermissionsCallBack;
import lolodev.permissionswrapper.wrapper.PermissionWrapper;

public class ChatAudioActions implements IOnAudioRecordCallbacks {

    // --- Interface
    private IOnRecordDone iOnRecordDone;

    // --- Audio
    private int recordTime = 15_000;
    /**
     * Holds the "mm:ss" text of the latest tick and stays null if stop comes before any tick has
     * run.
     */
    private String recordDuration;
    private AppAudioRecord audioRecording;

    private ChatRecordFragment chatRecordFragment;
    private ProgressBar progressBar;

    public ChatAudioActions(ChatRecordFragment chatRecordFragment, ProgressBar progressBar, @Nullable IOnRecordDone iOnRecordDone) {
        this.chatRecordFragment = chatRecordFragment;
        this.progressBar = progressBar;
        this.iOnRecordDone = iOnRecordDone;

        // Records to the same temp path that ChatBoxControl checks, sends and deletes.
        // Without a voice-note file (no usable storage) there is no recorder, and holding the bar
        // does nothing.
        File audioFile = AppConfig.getTempAudioFile();
        if (audioFile != null) {
            this.audioRecording = new AppAudioRecord(audioFile.getAbsolutePath(), this.recordTime, this);
        }

        this.addRecordAudio();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void addRecordAudio() {
        this.progressBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The request is made on every press, and its callbacks are empty, so a
                        // grant does not by itself start a recording.
                        new PermissionWrapper.Builder(VelrotorApplication.getActivity())
                                .addPermissions(new String[]{"android.permission.RECORD_AUDIO",
                                        "android.permission.WRITE_EXTERNAL_STORAGE"})
                                .addPermissionsGoSettings(true)
                                .addRequestPermissionsCallBack(new OnRequestPermissionsCallBack() {
                                    @SuppressLint("ClickableViewAccessibility")
                                    @Override
                                    public void onGrant() {

                                    }

                                    @Override
                                    public void onDenied(String permission) {

                                    }
                                }).build().request();

                        // Permissions are checked right after request() is called. Recording
                        // starts only if both are already held at that moment and no recording is
                        // running, so a repeated press cannot restart it.
                        if (PermissionUtils.isGranted("android.permission.RECORD_AUDIO",
                                "android.permission.WRITE_EXTERNAL_STORAGE") &&
                                audioRecording != null &&
                                !audioRecording.isRecording()) {
                            audioRecording.startRecording();
                        }

                        break;
                    // Both a lift and a cancelled gesture stop the recording, so it never runs on
                    // after the touch ends.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (PermissionUtils.isGranted("android.permission.RECORD_AUDIO",
                                "android.permission.WRITE_EXTERNAL_STORAGE") &&
                                audioRecording != null) {
                            audioRecording.stopRecording();
                        }
                        break;
                }

                // Returning true consumes the down event, which Android requires before it
                // delivers the later up or cancel events to this listener.
                return true;
            }
        });
    }

    @Override
    public void onRecordStart() {
        // Recorder callbacks are posted with runOnUiThread because views may only be changed on
        // the UI thread.
        VelrotorApplication.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null) {
                    // Set progress & timer
                    progressBar.setMax(recordTime / 1000);
                    progressBar.setSecondaryProgress(recordTime / 1000);
                    progressBar.setProgress(0);
                }
            }
        });
    }

    @Override
    public void onRecordTick(long value) {
        VelrotorApplication.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressBar != null) {
                    // Tick values are in milliseconds, so for example 7400 becomes 7 on the bar.
                    progressBar.setProgress((int) (value / 1000));

                    // Minutes are taken modulo the hour and seconds modulo the minute: 7400 gives
                    // "00:07" and 75000 gives "01:15".
                    recordDuration = String.format("%02d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(value) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(value)),
                            TimeUnit.MILLISECONDS.toSeconds(value) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(value)));
                }
            }
        });
    }

    @Override
    public void onRecordStop(final String outputFile) {
        VelrotorApplication.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Resets the bar so the next recording starts from zero.
                if (progressBar != null) {
                    progressBar.setProgress(0);
                }

                if (iOnRecordDone != null) {
                    // Passes the path from the recorder together with the last tick's text, which
                    // may be null if no tick ran.
                    iOnRecordDone.onRecordDone(outputFile, recordDuration);
                }

                // Close this fragment
                closeRecordFragment();
            }
        });
    }

    /**
     * The fragment may be null if the constructor was given null, in which case nothing is
     * dismissed.
     */
    private void closeRecordFragment() {
        if (this.chatRecordFragment != null) {
            this.chatRecordFragment.dismiss();
        }
    }
}
