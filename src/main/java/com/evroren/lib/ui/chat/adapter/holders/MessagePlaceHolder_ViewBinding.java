/*
 * Assigns the six views of a MessagePlaceHolder from its inflated layout and releases them again.
 * Each lookup uses the same id as the matching @BindView field in MessagePlaceHolder. Those fields
 * are package-private rather than private because this class, in the same package, writes them
 * directly.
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

public class MessagePlaceHolder_ViewBinding implements Unbinder {

    private MessagePlaceHolder target;

    @UiThread
    public MessagePlaceHolder_ViewBinding(MessagePlaceHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType throws IllegalStateException naming the quoted field when the id
        // is absent from source or the view has another type. A layout that lacks any of the six
        // ids therefore fails here, not later in bind.
        target.chatDate = Utils.findRequiredViewAsType(source, R.id.chat_date, "field 'chatDate'", AppCompatTextView.class);
        target.chatHour = Utils.findRequiredViewAsType(source, R.id.chat_hour, "field 'chatHour'", AppCompatTextView.class);
        target.chatUserIcon = Utils.findRequiredViewAsType(source, R.id.chat_user_icon, "field 'chatUserIcon'", AppCompatImageView.class);
        target.chatMap = Utils.findRequiredViewAsType(source, R.id.chat_map, "field 'chatMap'", AppCompatImageView.class);
        target.chatMapTitle = Utils.findRequiredViewAsType(source, R.id.chat_map_title, "field 'chatMapTitle'", AppCompatTextView.class);
        target.chatMapSubTitle = Utils.findRequiredViewAsType(source, R.id.chat_map_sub_title, "field 'chatMapSubTitle'", AppCompatTextView.class);

    }

    @Override
    @CallSuper
    public void unbind() {
        MessagePlaceHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.chatDate = null;
        target.chatHour = null;
        target.chatUserIcon = null;
        target.chatMap = null;
        target.chatMapTitle = null;
        target.chatMapSubTitle = null;
    }
}
