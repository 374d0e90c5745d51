/*
 * Fills the four view fields of MessageGifHolder by looking up their ids in the source view.
 * ButterKnife's required lookup throws if a view is missing or has the wrong type. The unbind
 * method clears those fields again.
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

public class MessageGifHolder_ViewBinding implements Unbinder {
    private MessageGifHolder target;

    @UiThread
    public MessageGifHolder_ViewBinding(MessageGifHolder target, View source) {
        this.target = target;

        target.chatDate = Utils.findRequiredViewAsType(source, R.id.chat_date, "field 'chatDate'", AppCompatTextView.class);
        target.chatHour = Utils.findRequiredViewAsType(source, R.id.chat_hour, "field 'chatHour'", AppCompatTextView.class);
        target.chatUserIcon = Utils.findRequiredViewAsType(source, R.id.chat_user_icon, "field 'chatUserIcon'", AppCompatImageView.class);
        target.chatGif = Utils.findRequiredViewAsType(source, R.id.chat_gif, "field 'chatGif'", DynamicImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MessageGifHolder target = this.target;
        // Unbinding works only once. The target is cleared right after this check, so a second
        // call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.chatDate = null;
        target.chatHour = null;
        target.chatUserIcon = null;
        target.chatGif = null;
    }
}
