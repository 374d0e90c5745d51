/*
 * Displays a plain text chat message. The date, hour and sender icon go through the inherited
 * helpers, and the message text is set directly on its own view.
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

public class MessageTextHolder extends MessageBaseHolder{

    @BindView(com.velrotor.ui.R.id.chat_date)
    AppCompatTextView chatDate;
    @BindView(com.velrotor.ui.R.id.chat_hour)
    AppCompatTextView chatHour;
    @BindView(com.velrotor.ui.R.id.chat_user_icon)
    AppCompatImageView chatUserIcon;
    @BindView(com.velrotor.ui.R.id.chat_message)
    AppCompatTextView chatMessage;

    private MatchUser matchUser;

    public MessageTextHolder(View view , MatchUser matchUser){
        super(view);
        ButterKnife.bind(this,view);
        this.matchUser = matchUser;
    }


    public void bind(@Nullable Message item, boolean hasDate , boolean hasIcon) {

        if(item != null){
            addDate(item, chatDate, hasDate);
            addCreateAt(item ,chatHour);
            addUserIcon(item, chatUserIcon, matchUser, hasIcon);
            // String.valueOf turns whatever getText returns into a String before it reaches the
            // view. Unlike the other holders' content, this text is set here rather than through a
            // MessageBaseHolder helper.
            chatMessage.setText(String.valueOf(item.getText()));
        }

    }

}
