/*
 * Fills the three shared view fields of a MessageTypingHolder (chatDate, chatHour and
 * chatUserIcon) and clears them on unbind. Because each lookup is required, the typing layout must
 * contain all three ids, even though no message content is shown.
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

public class MessageTypingHolder_ViewBinding implements Unbinder {

    private MessageTypingHolder target;

    @UiThread
    public MessageTypingHolder_ViewBinding(MessageTypingHolder target, View source) {
        this.target = target;

        target.chatDate = Utils.findRequiredViewAsType(source, R.id.chat_date, "field 'chatDate'", AppCompatTextView.class);
        target.chatHour = Utils.findRequiredViewAsType(source, R.id.chat_hour, "field 'chatHour'", AppCompatTextView.class);
        target.chatUserIcon = Utils.findRequiredViewAsType(source, R.id.chat_user_icon, "field 'chatUserIcon'", AppCompatImageView.class);

    }

    /**
     * Calling unbind twice throws IllegalStateException, since the first call has already set
     * target to null.
     */
    @Override
    @CallSuper
    public void unbind() {
        MessageTypingHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.chatDate = null;
        target.chatHour = null;
        target.chatUserIcon = null;
    }
}
