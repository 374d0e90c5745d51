/*
 * Assigns ChatSendPhotoScreen's three annotated view fields from the layout and nulls them on
 * unbind. The one-argument constructor looks them up under the activity window's decor view, and
 * the two-argument constructor takes any root view.
 */
package com.evroren.lib.ui.chat.send;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velrotor.ui.R;

public class ChatSendPhotoScreen_ViewBinding implements Unbinder {
  private ChatSendPhotoScreen target;

  @UiThread
  public ChatSendPhotoScreen_ViewBinding(ChatSendPhotoScreen target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChatSendPhotoScreen_ViewBinding(ChatSendPhotoScreen target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing or the view has a different type, so a layout change
    // that drops one of these views fails at bind time rather than at first click.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageView'", AppCompatImageView.class);
    target.sendAction = Utils.findRequiredViewAsType(source, R.id.send_action, "field 'sendAction'", AppCompatImageView.class);
    target.sendVipAction = Utils.findRequiredViewAsType(source, R.id.send_vip_action, "field 'sendVipAction'", AppCompatButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatSendPhotoScreen target = this.target;
    // Unbinding twice throws because target is cleared by the first call, which also keeps a
    // finished screen's views from being held.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.sendAction = null;
    target.sendVipAction = null;
  }
}
