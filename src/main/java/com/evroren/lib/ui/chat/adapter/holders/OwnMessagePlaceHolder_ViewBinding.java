/*
 * Connects an OwnMessagePlaceHolder to its layout through ButterKnife: the constructor looks up
 * six views by id and stores them in the holder's annotated fields, and unbind sets every one back
 * to null along with its own target, after which the object is spent.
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

public class OwnMessagePlaceHolder_ViewBinding implements Unbinder {
  private OwnMessagePlaceHolder target;

  @UiThread
  public OwnMessagePlaceHolder_ViewBinding(OwnMessagePlaceHolder target, View source) {
    this.target = target;

    // Each findRequiredViewAsType call fails if its id is not found in source or the view has
    // another class; the quoted field name appears in that message.
    target.chatDate = Utils.findRequiredViewAsType(source, R.id.chat_date, "field 'chatDate'", AppCompatTextView.class);
    target.chatHour = Utils.findRequiredViewAsType(source, R.id.chat_hour, "field 'chatHour'", AppCompatTextView.class);
    target.chatUserIcon = Utils.findRequiredViewAsType(source, R.id.chat_user_icon, "field 'chatUserIcon'", AppCompatImageView.class);
    target.chatMap = Utils.findRequiredViewAsType(source, R.id.chat_map, "field 'chatMap'", AppCompatImageView.class);
    target.chatMapTitle = Utils.findRequiredViewAsType(source, R.id.chat_map_title, "field 'chatMapTitle'", AppCompatTextView.class);
    target.chatMapSubTitle = Utils.findRequiredViewAsType(source, R.id.chat_map_sub_title, "field 'chatMapSubTitle'", AppCompatTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OwnMessagePlaceHolder target = this.target;
    // Calling unbind twice throws here because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chatDate = null;
    target.chatHour = null;
    target.chatUserIcon = null;
    target.chatMap = null;
    target.chatMapTitle = null;
    target.chatMapSubTitle = null;
  }
}
