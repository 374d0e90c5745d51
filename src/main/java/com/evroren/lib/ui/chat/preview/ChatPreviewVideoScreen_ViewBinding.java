/*
 * Links a ChatPreviewVideoScreen to its player view and clears that link on unbind. The
 * one-argument constructor searches the activity window's decor view; the two-argument one looks
 * up player_view under the given root.
 */
package com.evroren.lib.ui.chat.preview;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.velrotor.ui.R;

public class ChatPreviewVideoScreen_ViewBinding implements Unbinder {
  private ChatPreviewVideoScreen target;

  @UiThread
  public ChatPreviewVideoScreen_ViewBinding(ChatPreviewVideoScreen target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChatPreviewVideoScreen_ViewBinding(ChatPreviewVideoScreen target, View source) {
    this.target = target;

    // Throws if the view is missing or has another type; the quoted text only labels that error.
    target.simpleExoPlayerView = Utils.findRequiredViewAsType(source, R.id.player_view, "field 'simpleExoPlayerView'", SimpleExoPlayerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatPreviewVideoScreen target = this.target;
    // A second unbind throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.simpleExoPlayerView = null;
  }
}
