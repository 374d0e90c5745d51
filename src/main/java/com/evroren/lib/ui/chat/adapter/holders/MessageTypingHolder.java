/*
 * Shows a typing entry in the chat with only the date, hour and sender icon. It has no content
 * view, so bind runs just the three shared helpers.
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

public class MessageTypingHolder extends MessageBaseHolder {

    @BindView(com.velrotor.ui.R.id.chat_date)
    AppCompatTextView chatDate;
    @BindView(com.velrotor.ui.R.id.chat_hour)
    AppCompatTextView chatHour;
    @BindView(com.velrotor.ui.R.id.chat_user_icon)
    AppCompatImageView chatUserIcon;

    private MatchUser matchUser;

    public MessageTypingHolder(View view, MatchUser matchUser){
        super(view);
        ButterKnife.bind(this,view);
        this.matchUser = matchUser;
    }

    /**
     * With a null item nothing is set. hasDate and hasIcon are only passed on, to addDate and
     * addUserIcon.
     */
    public void bind(@Nullable Message item, boolean hasDate , boolean hasIcon) {


        if (item != null) {
            addDate(item, chatDate, hasDate);
            addCreateAt(item, chatHour);
            addUserIcon(item, chatUserIcon, matchUser, hasIcon);
        }

    }
}
