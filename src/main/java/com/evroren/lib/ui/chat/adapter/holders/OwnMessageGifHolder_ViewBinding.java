/*
 * Connects an OwnMessageGifHolder to its layout through ButterKnife: the constructor assigns the
 * four annotated fields from views found by id, and unbind nulls them and drops the target, so the
 * holder no longer refers to the layout.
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

public class OwnMessageGifHolder_ViewBinding implements Unbinder {
  private OwnMessageGifHolder target;

  @UiThread
  public OwnMessageGifHolder_ViewBinding(OwnMessageGifHolder target, View source) {
    this.target = target;

    // Each lookup fails immediately if the id is missing from source or names a view of another
    // class.
    target.chatDate = Utils.findRequiredViewAsType(source, R.id.chat_date, "field 'chatDate'", AppCompatTextView.class);
    target.chatHour = Utils.findRequiredViewAsType(source, R.id.chat_hour, "field 'chatHour'", AppCompatTextView.class);
    target.chatUserIcon = Utils.findRequiredViewAsType(source, R.id.chat_user_icon, "field 'chatUserIcon'", AppCompatImageView.class);
    target.chatGif = Utils.findRequiredViewAsType(source, R.id.chat_gif, "field 'chatGif'", DynamicImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OwnMessageGifHolder target = this.target;
    // A second unbind throws instead of clearing twice, since target was nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chatDate = null;
    target.chatHour = null;
    target.chatUserIcon = null;
    target.chatGif = null;
  }
}
