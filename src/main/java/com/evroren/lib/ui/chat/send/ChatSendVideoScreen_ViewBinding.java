/*
 * Finds the four ChatSendVideoScreen views by id and assigns them to its fields, then sets those
 * fields back to null on unbind. The one-argument constructor uses the window's decor view as the
 * root for the lookups.
 */
package com.evroren.lib.ui.chat.send;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.velrotor.ui.R;

public class ChatSendVideoScreen_ViewBinding implements Unbinder {
  private ChatSendVideoScreen target;

  @UiThread
  public ChatSendVideoScreen_ViewBinding(ChatSendVideoScreen target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup is required: findRequiredViewAsType fails when the id is missing or the view has
   * another type, and the string names the field in that error.
   */
  @UiThread
  public ChatSendVideoScreen_ViewBinding(ChatSendVideoScreen target, View source) {
    this.target = target;

    target.simpleExoPlayerView = Utils.findRequiredViewAsType(source, R.id.player_view, "field 'simpleExoPlayerView'", SimpleExoPlayerView.class);
    target.videoPlayIcon = Utils.findRequiredViewAsType(source, R.id.video_play_icon, "field 'videoPlayIcon'", AppCompatImageView.class);
    target.sendAction = Utils.findRequiredViewAsType(source, R.id.send_action, "field 'sendAction'", AppCompatImageView.class);
    target.sendVipAction = Utils.findRequiredViewAsType(source, R.id.send_vip_action, "field 'sendVipAction'", AppCompatButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatSendVideoScreen target = this.target;
    // target is nulled on the first unbind, so any second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.simpleExoPlayerView = null;
    target.videoPlayIcon = null;
    target.sendAction = null;
    target.sendVipAction = null;
  }
}
