/*
 * Wires the four views of an own text message row into an OwnMessageTextHolder and clears them
 * again. The constructor looks up each view by id inside source and stores it in a holder field.
 * unbind undoes this and may run only once per binding.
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

public class OwnMessageTextHolder_ViewBinding implements Unbinder {
  /**
   * Holds the holder between construction and unbind; unbind sets it to null, which is how a
   * second unbind is detected.
   */
  private OwnMessageTextHolder target;

  @UiThread
  public OwnMessageTextHolder_ViewBinding(OwnMessageTextHolder target, View source) {
    this.target = target;

    // Each lookup throws if source has no view with this id or the view is of another class; the
    // quoted text names the field in that error.
    target.chatDate = Utils
        .findRequiredViewAsType(source, R.id.chat_date, "field 'chatDate'", AppCompatTextView.class);
    target.chatHour = Utils
        .findRequiredViewAsType(source, R.id.chat_hour, "field 'chatHour'", AppCompatTextView.class);
    target.chatUserIcon = Utils.findRequiredViewAsType(source, R.id.chat_user_icon, "field 'chatUserIcon'", AppCompatImageView.class);
    target.chatMessage = Utils
        .findRequiredViewAsType(source, R.id.chat_message, "field 'chatMessage'",
            AppCompatTextView.class);
  }

  @Override
  @CallSuper public void unbind() {
    OwnMessageTextHolder target = this.target;
    // A repeated unbind fails here instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chatDate = null;
    target.chatHour = null;
    target.chatUserIcon = null;
    target.chatMessage = null;
  }
}
