/*
 * Binds ReferralScreen's message text view and share button by view id, and clears them again on
 * unbind. The one-argument constructor searches from the window's decor view, and unbind can
 * succeed only once.
 */
package com.evroren.lib.ui.referral;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velrotor.ui.R;

public class ReferralScreen_ViewBinding implements Unbinder {
  private ReferralScreen target;

  @UiThread
  public ReferralScreen_ViewBinding(ReferralScreen target) {
    // Uses the activity's decor view as the root, so the ids are searched across the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReferralScreen_ViewBinding(ReferralScreen target, View source) {
    this.target = target;

    // findRequiredViewAsType looks up the id under source and casts the view to the given class.
    // The quoted description names the field in its error when the view is absent.
    target.referralMessage = Utils.findRequiredViewAsType(source, R.id.referral_message, "field 'referralMessage'", AppCompatTextView.class);
    target.referralShare = Utils.findRequiredViewAsType(source, R.id.referral_share, "field 'referralShare'", AppCompatButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReferralScreen target = this.target;
    // A second call throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.referralMessage = null;
    target.referralShare = null;
  }
}
