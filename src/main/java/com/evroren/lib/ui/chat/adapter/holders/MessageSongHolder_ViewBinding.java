/*
 * Assigns the seven views of a MessageSongHolder from its layout and clears them on unbind. The id
 * for each field matches its @BindView annotation in MessageSongHolder. The field chatSongThumb
 * maps to the id chat_song_thumbnail, so the field name and the id name differ for that one.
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

public class MessageSongHolder_ViewBinding implements Unbinder {

    private MessageSongHolder target;

    @UiThread
    public MessageSongHolder_ViewBinding(MessageSongHolder target, View source) {
        this.target = target;

        target.chatDate = Utils.findRequiredViewAsType(source, R.id.chat_date, "field 'chatDate'", AppCompatTextView.class);
        target.chatHour = Utils.findRequiredViewAsType(source, R.id.chat_hour, "field 'chatHour'", AppCompatTextView.class);
        target.chatUserIcon = Utils.findRequiredViewAsType(source, R.id.chat_user_icon, "field 'chatUserIcon'", AppCompatImageView.class);
        target.chatSongPlay = Utils.findRequiredViewAsType(source, R.id.chat_song_play, "field 'chatSongPlay'", AppCompatImageView.class);
        target.chatSongThumb = Utils.findRequiredViewAsType(source, R.id.chat_song_thumbnail, "field 'chatSongThumb'", AppCompatImageView.class);
        target.chatSongTitle = Utils.findRequiredViewAsType(source, R.id.chat_song_title, "field 'chatSongTitle'", AppCompatTextView.class);
        target.chatSongSubTitle = Utils.findRequiredViewAsType(source, R.id.chat_song_sub_title, "field 'chatSongSubTitle'", AppCompatTextView.class);



    }

    @Override
    @CallSuper
    public void unbind() {
        MessageSongHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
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
