/*
 * Fills and clears the four view fields of a MessageStickerHolder. The sticker view is requested
 * as a DynamicImageView, so the layout's chat_sticker element must be that type, or the lookup
 * throws IllegalStateException.
 */
package com.evroren.lib.ui.chat.adapter.holders;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evroren.lib.ui.views.imageview.DynamicImageView;
import com.velrotor.ui.R;

public class MessageStickerHolder_ViewBinding implements Unbinder {

    private MessageStickerHolder target;

    @UiThread
    public MessageStickerHolder_ViewBinding(MessageStickerHolder target, View source) {
        this.target = target;

        target.chatDate = Utils.findRequiredViewAsType(source, R.id.chat_date, "field 'chatDate'", AppCompatTextView.class);
        target.chatHour = Utils.findRequiredViewAsType(source, R.id.chat_hour, "field 'chatHour'", AppCompatTextView.class);
        target.chatUserIcon = Utils.findRequiredViewAsType(source, R.id.chat_user_icon, "field 'chatUserIcon'", AppCompatImageView.class);
        target.chatSticker = Utils.findRequiredViewAsType(source, R.id.chat_sticker, "field 'chatSticker'", DynamicImageView.class);

    }

    @Override
    @CallSuper
    public void unbind() {
        MessageStickerHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.chatDate = null;
        target.chatHour = null;
        target.chatUserIcon = null;
        target.chatSticker = null;

    }
}
