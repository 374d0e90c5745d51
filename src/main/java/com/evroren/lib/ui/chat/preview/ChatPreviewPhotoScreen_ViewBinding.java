/*
 * ButterKnife's binder for ChatPreviewPhotoScreen. The constructor finds the R.id.image view,
 * casts it to AppCompatImageView and stores it in imageView. unbind nulls that field and drops the
 * screen, and a second call throws.
 */
package com.evroren.lib.ui.chat.preview;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velrotor.ui.R;

/**
 * Binds the image of the photo preview screen. unbind clears it again.
 */
public class ChatPreviewPhotoScreen_ViewBinding implements Unbinder {
  private ChatPreviewPhotoScreen target;

  @UiThread
  public ChatPreviewPhotoScreen_ViewBinding(ChatPreviewPhotoScreen target) {
    // The decor view holds the content, so setContentView must run before this constructor.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChatPreviewPhotoScreen_ViewBinding(ChatPreviewPhotoScreen target, View source) {
    this.target = target;

    // Fails with an error naming imageView when the layout lacks the id or the view has another
    // type.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageView'", AppCompatImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatPreviewPhotoScreen target = this.target;
    // target is null after the first unbind, so this check makes unbind work only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
  }
}
