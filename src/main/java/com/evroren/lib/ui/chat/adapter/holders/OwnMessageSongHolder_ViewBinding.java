/*
 * Connects an OwnMessageSongHolder to its layout through ButterKnife: the constructor finds seven
 * views by id in source and assigns them to the holder's annotated fields, and unbind clears each
 * of them and its own target so the holder stops referring to the layout. The binding can be
 * unbound only once.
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

public class OwnMessageSongHolder_ViewBinding implements Unbinder {
  private OwnMessageSongHolder target;

  @UiThread
  public OwnMessageSongHolder_ViewBinding(OwnMessageSongHolder target, View source) {
    this.target = target;

    // Any missing id or view of the wrong class makes the lookup fail at once, naming the field in
    // the error.
    target.chatDate = Utils.findRequiredViewAsType(source, R.id.chat_date, "field 'chatDate'", AppCompatTextView.class);
    target.chatHour = Utils.findRequiredViewAsType(source, R.id.chat_hour, "field 'chatHour'", AppCompatTextView.class);
    target.chatUserIcon = Utils.findRequiredViewAsType(source, R.id.chat_user_icon, "field 'chatUserIcon'", AppCompatImageView.class);
    target.chatSongPlay = Utils.findRequiredViewAsType(source, R.id.chat_song_play, "field 'chatSongPlay'", AppCompatImageView.class);
    // The id chat_song_thumbnail feeds the field chatSongThumb.
    target.chatSongThumb = Utils.findRequiredViewAsType(source, R.id.chat_song_thumbnail, "field 'chatSongThumb'", AppCompatImageView.class);
    target.chatSongTitle = Utils.findRequiredViewAsType(source, R.id.chat_song_title, "field 'chatSongTitle'", AppCompatTextView.class);
    target.chatSongSubTitle = Utils.findRequiredViewAsType(source, R.id.chat_song_sub_title, "field 'chatSongSubTitle'", AppCompatTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OwnMessageSongHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a second unbind hits the throw above.
    this.target = null;

    target.chatDate = null;
    target.chatHour = null;
    target.chatUserIcon = null;
    target.chatSongPlay = null;
    target.chatSongThumb = null;
    target.chatSongTitle = null;
    target.chatSongSubTitle = null;
  }
}
