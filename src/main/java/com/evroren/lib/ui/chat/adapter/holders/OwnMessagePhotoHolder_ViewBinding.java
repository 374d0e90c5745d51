/*
 * Connects an OwnMessagePhotoHolder to its layout through ButterKnife: the constructor fills the
 * five annotated fields, including the progress bar, from views found by id in source, and unbind
 * nulls each field and the target so the binding cannot be reused.
 */
package com.evroren.lib.ui.chat.adapter.holders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evroren.lib.ui.views.imageview.DynamicImageView;
import com.velrotor.ui.R;

public class OwnMessagePhotoHolder_ViewBinding implements Unbinder {
  private OwnMessagePhotoHolder target;

  @UiThread
  public OwnMessagePhotoHolder_ViewBinding(OwnMessagePhotoHolder target, View source) {
    this.target = target;

    target.chatDate = Utils.findRequiredViewAsType(source, R.id.chat_date, "field 'chatDate'", AppCompatTextView.class);
    target.chatHour = Utils.findRequiredViewAsType(source, R.id.chat_hour, "field 'chatHour'", AppCompatTextView.class);
    target.chatUserIcon = Utils.findRequiredViewAsType(source, R.id.chat_user_icon, "field 'chatUserIcon'", AppCompatImageView.class);
    target.chatPhoto = Utils.findRequiredViewAsType(source, R.id.chat_photo, "field 'chatPhoto'", DynamicImageView.class);
    // Lookup fails at once if chat_load is absent or is not a ProgressBar, so the layout must
    // contain it.
    target.chatLoad = Utils.findRequiredViewAsType(source, R.id.chat_load, "field 'chatLoad'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OwnMessagePhotoHolder target = this.target;
    // Guards against a second unbind; target is nulled just after this check, so any later call
    // hits this throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chatDate = null;
    target.chatHour = null;
    target.chatUserIcon = null;
    target.chatPhoto = null;
    target.chatLoad = null;
  }
}
