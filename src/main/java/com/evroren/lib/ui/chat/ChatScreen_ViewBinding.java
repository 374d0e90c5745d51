/*
 * ButterKnife's binder for ChatScreen. The constructor looks up three views in the source view and
 * writes them into the screen's fields. unbind nulls those fields and drops the screen, so the
 * binder can be unbound only once.
 */
package com.evroren.lib.ui.chat;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velrotor.ui.R;

/**
 * Binds the empty view, the toolbar menu and the message list of the chat screen. unbind clears
 * them.
 */
public class ChatScreen_ViewBinding implements Unbinder {
  private ChatScreen target;

  @UiThread
  public ChatScreen_ViewBinding(ChatScreen target) {
    // With no source view given, the window's decor view is searched, so setContentView must run
    // before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChatScreen_ViewBinding(ChatScreen target, View source) {
    this.target = target;

    // findRequiredView fails when the id is missing from the layout; the quoted text names the
    // field in that error.
    target.chatEmptyView = Utils.findRequiredView(source, R.id.chat_empty_view, "field 'chatEmptyView'");
    target.chatToolbarMenu = Utils.findRequiredView(source, R.id.chat_toolbar_menu, "field 'chatToolbarMenu'");
    // This form also casts the view, so it fails if the view is not a RecyclerView.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatScreen target = this.target;
    // A second unbind throws here instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chatEmptyView = null;
    target.chatToolbarMenu = null;
    target.recyclerView = null;
  }
}
