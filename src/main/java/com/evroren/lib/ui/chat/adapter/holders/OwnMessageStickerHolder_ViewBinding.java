/*
 * Connects an OwnMessageStickerHolder to its layout through ButterKnife: the constructor assigns
 * the four annotated fields from views found by id, the sticker as a DynamicImageView, and unbind
 * nulls them and the target.
 */
package com.evroren.lib.ui.chat.adapter.holders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evroren.lib.ui.views.imageview.DynamicImageView;
import com.velrotor.ui.R;

public class OwnMessageStickerHolder_ViewBinding implements Unbinder {
  private OwnMessageStickerHolder target;

  @UiThread
  public OwnMessageStickerHolder_ViewBinding(OwnMessageStickerHolder target, View source) {
    this.target = target;

    target.chatDate = Utils.findRequiredViewAsType(source, R.id.chat_date, "field 'chatDate'", AppCompatTextView.class);
    target.chatHour = Utils.findRequiredViewAsType(source, R.id.chat_hour, "field 'chatHour'", AppCompatTextView.class);
    target.chatUserIcon = Utils.findRequiredViewAsType(source, R.id.chat_user_icon, "field 'chatUserIcon'", AppCompatImageView.class);
    // Fails immediately if chat_sticker is missing from source or is not a DynamicImageView.
    target.chatSticker = Utils.findRequiredViewAsType(source, R.id.chat_sticker, "field 'chatSticker'", DynamicImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OwnMessageStickerHolder target = this.target;
    // A second unbind throws here, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each field is nulled so the holder keeps no reference to the unbound views.
    target.chatDate = null;
    target.chatHour = null;
    target.chatUserIcon = null;
    target.chatSticker = null;
  }
}
