/*
 * Assigns and later clears the four views of a MessageTextHolder: date, hour, user icon and
 * message text. Each is looked up by the same id as its @BindView field.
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

public class MessageTextHolder_ViewBinding implements Unbinder {

    private MessageTextHolder target;

    @UiThread
    public MessageTextHolder_ViewBinding(MessageTextHolder target, View source) {
        this.target = target;

        target.chatDate = Utils.findRequiredViewAsType(source, R.id.chat_date, "field 'chatDate'", AppCompatTextView.class);
        target.chatHour = Utils.findRequiredViewAsType(source, R.id.chat_hour, "field 'chatHour'", AppCompatTextView.class);
        target.chatUserIcon = Utils.findRequiredViewAsType(source, R.id.chat_user_icon, "field 'chatUserIcon'", AppCompatImageView.class);
        // chatMessage is the only view that MessageTextHolder.bind writes itself. The other three
        // go to MessageBaseHolder helpers.
        target.chatMessage = Utils.findRequiredViewAsType(source, R.id.chat_message, "field 'chatMessage'", AppCompatTextView.class);

    }

    @Override
    @CallSuper
    public void unbind() {
        // Copying target to a local before nulling the field lets the four clears below still
        // reach the holder. The null field then makes any later unbind throw.
        MessageTextHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.chatDate = null;
        target.chatHour = null;
        target.chatUserIcon = null;
        target.chatMessage = null;
    }
}
