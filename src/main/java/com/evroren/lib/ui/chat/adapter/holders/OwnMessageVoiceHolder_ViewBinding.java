/*
 * Looks up the five views of an own voice message row by id and stores them in an
 * OwnMessageVoiceHolder, and unbind sets them back to null. The play icon must be an
 * AppCompatImageView and the duration an AppCompatTextView, or construction fails.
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

public class OwnMessageVoiceHolder_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; null marks a binding that is already released.
   */
  private OwnMessageVoiceHolder target;

  @UiThread
  public OwnMessageVoiceHolder_ViewBinding(OwnMessageVoiceHolder target, View source) {
    this.target = target;

    // Throws if source has no view with this id or it is not the expected class, naming the field
    // in quotes.
    target.chatDate = Utils
        .findRequiredViewAsType(source, R.id.chat_date, "field 'chatDate'", AppCompatTextView.class);
    target.chatHour = Utils
        .findRequiredViewAsType(source, R.id.chat_hour, "field 'chatHour'", AppCompatTextView.class);
    target.chatUserIcon = Utils.findRequiredViewAsType(source, R.id.chat_user_icon, "field 'chatUserIcon'", AppCompatImageView.class);
    target.chatVoicePlay = Utils.findRequiredViewAsType(source, R.id.chat_voice_play, "field 'chatVoicePlay'",
        AppCompatImageView.class);
    target.chatVoiceDuration = Utils.findRequiredViewAsType(source, R.id.chat_voice_duration, "field 'chatVoiceDuration'",
        AppCompatTextView.class);
  }

  @Override
  @CallSuper public void unbind() {
    OwnMessageVoiceHolder target = this.target;
    // A second unbind call throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields releases the holder's hold on the row's views.
    target.chatDate = null;
    target.chatHour = null;
    target.chatUserIcon = null;
    target.chatVoicePlay = null;
    target.chatVoiceDuration = null;
  }
}
