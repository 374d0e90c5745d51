/*
 * Shows one own text message: the constructor binds the views and keeps the match user, and bind
 * writes date, hour and read status through inherited helpers and then sets the message text
 * directly.
 */
package com.evroren.lib.ui.chat.adapter.holders;

import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evroren.lib.model.chat.Message;
import com.evroren.lib.model.match.MatchUser;
import com.velrotor.ui.R;

public class OwnMessageTextHolder extends MessageBaseHolder {

    @BindView(R.id.chat_date)
    AppCompatTextView chatDate;
    @BindView(R.id.chat_hour)
    AppCompatTextView chatHour;
    @BindView(R.id.chat_user_icon)
    AppCompatImageView chatUserIcon;
    @BindView(R.id.chat_message)
    AppCompatTextView chatMessage;

    private MatchUser matchUser;

    public OwnMessageTextHolder(View view, MatchUser matchUser) {
        super(view);
        ButterKnife.bind(this, view);
        this.matchUser = matchUser;
    }

    public void bind(@Nullable Message item, boolean isNewDay, boolean isLastAndRead) {
        // With a null item the previous text stays in chatMessage.
        if (item != null) {
            addDate(item, chatDate, isNewDay);
            addCreateAt(item, chatHour);
            addReadStatus(item, chatUserIcon, matchUser, isLastAndRead);
            // The text is set here directly, the only content in this row not written by a
            // base-class helper.
            chatMessage.setText(String.valueOf(item.getText()));
        }
    }
}
