/*
 * Fills the view fields of a MessagePhotoHolder from its item layout and later clears them again.
 * The constructor looks up five views by id, casts each to the type its field declares, and keeps
 * the holder as target. unbind drops the target first and then nulls the same five fields, so a
 * second unbind call finds no target and throws.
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

public class MessagePhotoHolder_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and reset to null by unbind. A null here is how unbind detects that
     * it has already run.
     */
    private MessagePhotoHolder target;

    @UiThread
    public MessagePhotoHolder_ViewBinding(MessagePhotoHolder target, View source) {
        this.target = target;

        target.chatDate = Utils.findRequiredViewAsType(source, R.id.chat_date, "field 'chatDate'", AppCompatTextView.class);
        target.chatHour = Utils.findRequiredViewAsType(source, R.id.chat_hour, "field 'chatHour'", AppCompatTextView.class);
        target.chatUserIcon = Utils.findRequiredViewAsType(source, R.id.chat_user_icon, "field 'chatUserIcon'", AppCompatImageView.class);
        target.chatPhoto = Utils.findRequiredViewAsType(source, R.id.chat_photo, "field 'chatPhoto'", DynamicImageView.class);
        target.chatLoad = Utils.findRequiredViewAsType(source, R.id.chat_load, "field 'chatLoad'", ProgressBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MessagePhotoHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.chatDate = null;
        target.chatHour = null;
        target.chatUserIcon = null;
        target.chatPhoto = null;
        target.chatLoad = null;
    }
}
