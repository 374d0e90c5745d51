package com.evroren.lib.ui.chat.adapter.util;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.annotation.Nullable;

import com.blankj.utilcode.util.LogUtils;
import com.evroren.lib.ui.chat.adapter.ChatAdapter;
import com.velrotor.ui.VelrotorApplication;

/**
 * Class ChatAdapterUtil.
 */
public class ChatAdapterUtil implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
    MediaPlayer.OnErrorListener {

  /**
   * Instance of the class.
   */
  private static ChatAdapterUtil current;

  /**
   * Replaced on every startMediaPlayer call, after the clip before it was stopped; stopping gives
   * up the focus that this listener holds.
   */
  private AudioManager.OnAudioFocusChangeListener audioFocus;
  private AudioManager audioManager;
  private MediaPlayer mediaPlayer;
  private ChatAdapter adapter;

  /**
   * ChatAdapterUtil constructor.
   */
  public ChatAdapterUtil() {
    mediaPlayer = new MediaPlayer();
  }

  /**
   * Get the class instance.
   *
   * @return The resulted instance
   */
  public static synchronized ChatAdapterUtil getInstance() {
    if (current == null) {
      current = new ChatAdapterUtil();
    }
    return current;
  }

  /**
   * Create & start the mediaPlayer.
   *
   * @param filename the filename
   * @param adapter the adapter
   */
  public void startMediaPlayer(String filename, @Nullable final ChatAdapter adapter) {
    // Kept so the completion and error callbacks reset the played position on the same adapter.
    this.adapter = adapter;
    if (mediaPlayer.isPlaying()) {
      stopMediaPlayer(adapter);
    }
    audioFocus = new AudioManager.OnAudioFocusChangeListener() {
      @Override
      public void onAudioFocusChange(int focusChange) {
        // Playback stops on permanent loss and on loss that allows ducking, but keeps going on
        // plain transient loss.
        if ((focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK
            || focusChange == AudioManager.AUDIOFOCUS_LOSS)) {
          if (mediaPlayer.isPlaying()) {
            stopMediaPlayer(adapter);
          }
        }
      }
    };
    audioManager = ((AudioManager) VelrotorApplication.getGeneralContext()
        .getSystemService(Context.AUDIO_SERVICE));
    // With no AudioManager, focus is neither requested nor abandoned.
    if (audioManager != null) {
      audioManager.requestAudioFocus(audioFocus, AudioManager.STREAM_MUSIC,
          AudioManager.AUDIOFOCUS_GAIN);
    }
    try {
      // reset() is allowed in every state, stop() not in the idle one that a finished clip leaves.
      mediaPlayer.reset();
      mediaPlayer.setDataSource(filename);
      // Preparation is asynchronous, so playback starts in onPrepared rather than here.
      mediaPlayer.prepareAsync();
      mediaPlayer.setOnPreparedListener(this);
      mediaPlayer.setOnCompletionListener(this);
      mediaPlayer.setOnErrorListener(this);
    } catch (Exception ex) {
      ex.printStackTrace();
      stopMediaPlayer(adapter);
    }
  }

  /**
   * Stop mediaPlay and update last play position.
   *
   * @param adapter the adapter
   */
  public void stopMediaPlayer(@Nullable ChatAdapter adapter) {
    // stop() can throw in some player states; the error is logged, and the adapter is still
    // updated.
    try {
      if (mediaPlayer != null) {
        mediaPlayer.stop();
        mediaPlayer.reset();
      }
    } catch (Exception ex) {
      LogUtils.e(ex.getMessage());
    }
    if (audioManager != null && audioFocus != null) {
      audioManager.abandonAudioFocus(audioFocus);
    }
    if (adapter != null) {
      // -1 marks that no row is playing.
      adapter.updatePlayedPosition(-1);
    }
  }

  @Override
  public void onCompletion(MediaPlayer mp) {
    stopMediaPlayer(adapter);
  }

  @Override
  public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
    stopMediaPlayer(adapter);
    // Returning false makes MediaPlayer also call onCompletion.
    return false;
  }

  @Override
  public void onPrepared(MediaPlayer mediaPlayer) {
    if (mediaPlayer != null) {
      //pause any music currently playing
      VelrotorApplication.getActivity().sendBroadcast(
          new Intent("com.android.music.musicservicecommand.pause"));
      mediaPlayer.start();
    }
  }
}
