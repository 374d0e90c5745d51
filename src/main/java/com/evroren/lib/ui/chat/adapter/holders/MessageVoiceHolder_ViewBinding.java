/*
 * Connects a MessageVoiceHolder to its layout through ButterKnife: the constructor looks up each
 * annotated view by id and stores it in the holder's field, and unbind clears those fields and
 * this object's target so neither keeps the views. Only one unbind is allowed per binding.
 */
package com.evroren.lib.ui.chat.adapter.holders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velrotor.ui.R;

public class MessageVoiceHolder_ViewBinding implements Unbinder {
  private MessageVoiceHolder target;

  @UiThread
  public MessageVoiceHolder_ViewBinding(MessageVoiceHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType fails at once if the id is absent from source or the view there is
    // not of the given class, and the quoted text names the field in that error.
    target.chatDate = Utils.findRequiredViewAsType(source, R.id.chat_date, "field 'chatDate'", AppCompatTextView.class);
    target.chatHour = Utils.findRequiredViewAsType(source, R.id.chat_hour, "field 'chatHour'", AppCompatTextView.class);
    target.chatUserIcon = Utils.findRequiredViewAsType(source, R.id.chat_user_icon, "field 'chatUserIcon'", AppCompatImageView.class);
    target.chatVoicePlay = Utils.findRequiredViewAsType(source, R.id.chat_voice_play, "field 'chatVoicePlay'", AppCompatImageView.class);
    target.chatVoiceDuration = Utils.findRequiredViewAsType(source, R.id.chat_voice_duration, "field 'chatVoiceDuration'", AppCompatTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessageVoiceHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chatDate = null;
    target.chatHour = null;
    target.chatUserIcon = null;
    target.chatVoicePlay = null;
    target.chatVoiceDuration = null;
  }
}
