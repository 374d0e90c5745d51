/*
 * Assigns the five views of a MessageVideoHolder from its layout and clears them on unbind. The
 * thumbnail is requested as a DynamicImageView and the play button as an AppCompatImageView,
 * matching the field types in MessageVideoHolder. A view of another type under either id makes the
 * constructor throw IllegalStateException.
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

public class MessageVideoHolder_ViewBinding implements Unbinder {

    private MessageVideoHolder target;

    @UiThread
    public MessageVideoHolder_ViewBinding(MessageVideoHolder target, View source) {
        this.target = target;

        target.chatDate = Utils.findRequiredViewAsType(source, R.id.chat_date, "field 'chatDate'", AppCompatTextView.class);
        target.chatHour = Utils.findRequiredViewAsType(source, R.id.chat_hour, "field 'chatHour'", AppCompatTextView.class);
        target.chatUserIcon = Utils.findRequiredViewAsType(source, R.id.chat_user_icon, "field 'chatUserIcon'", AppCompatImageView.class);
        target.chatVideoThumb = Utils.findRequiredViewAsType(source, R.id.chat_video_thumb, "field 'chatVideoThumb'", DynamicImageView.class);
        target.chatVideoPlay = Utils.findRequiredViewAsType(source, R.id.chat_video_play, "field 'chatVideoPlay'", AppCompatImageView.class);

    }

    @Override
    @CallSuper
    public void unbind() {
        // unbind reads and clears target before nulling the fields. A repeated call is therefore
        // rejected at the check instead of writing to a holder that was already released.
        MessageVideoHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.chatDate = null;
        target.chatHour = null;
        target.chatUserIcon = null;
        target.chatVideoThumb = null;
        target.chatVideoPlay = null;
    }
}
