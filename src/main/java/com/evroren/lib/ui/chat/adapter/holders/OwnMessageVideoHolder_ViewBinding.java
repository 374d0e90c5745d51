/*
 * Looks up the five views of an own video message row by id and stores them in an
 * OwnMessageVideoHolder, then sets them back to null in unbind. chatVideoThumb must be a
 * DynamicImageView and the play icon an AppCompatImageView, or construction fails.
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

public class OwnMessageVideoHolder_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which clears it and uses its null value to refuse a
   * second call.
   */
  private OwnMessageVideoHolder target;

  @UiThread
  public OwnMessageVideoHolder_ViewBinding(OwnMessageVideoHolder target, View source) {
    this.target = target;

    // Throws if source lacks this id or the view has a different class; the quoted text names the
    // field in the message.
    target.chatDate = Utils
        .findRequiredViewAsType(source, R.id.chat_date, "field 'chatDate'", AppCompatTextView.class);
    target.chatHour = Utils
        .findRequiredViewAsType(source, R.id.chat_hour, "field 'chatHour'", AppCompatTextView.class);
    target.chatUserIcon = Utils.findRequiredViewAsType(source, R.id.chat_user_icon, "field 'chatUserIcon'", AppCompatImageView.class);
    target.chatVideoThumb = Utils.findRequiredViewAsType(source, R.id.chat_video_thumb, "field 'chatVideoThumb'",
        DynamicImageView.class);
    target.chatVideoPlay = Utils.findRequiredViewAsType(source, R.id.chat_video_play, "field 'chatVideoPlay'",
        AppCompatImageView.class);

  }

  @Override
  @CallSuper public void unbind() {
    OwnMessageVideoHolder target = this.target;
    // Calling unbind twice fails here rather than silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing every field drops the holder's references to the row's views.
    target.chatDate = null;
    target.chatHour = null;
    target.chatUserIcon = null;
    target.chatVideoThumb = null;
    target.chatVideoPlay = null;
  }
}
