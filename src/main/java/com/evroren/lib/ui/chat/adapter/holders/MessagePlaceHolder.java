/*
 * Displays a chat message with a map image, a title and a subtitle, along with its date, hour and
 * sender icon. The constructor binds the annotated view fields before anything else uses them.
 * bind then hands the message and those views, in a fixed order, to helper methods inherited from
 * MessageBaseHolder.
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

public class MessagePlaceHolder extends MessageBaseHolder{

    @BindView(com.velrotor.ui.R.id.chat_date)
    AppCompatTextView chatDate;
    @BindView(com.velrotor.ui.R.id.chat_hour)
    AppCompatTextView chatHour;
    @BindView(com.velrotor.ui.R.id.chat_user_icon)
    AppCompatImageView chatUserIcon;
    @BindView(com.velrotor.ui.R.id.chat_map)
    AppCompatImageView chatMap;
    @BindView(com.velrotor.ui.R.id.chat_map_title)
    AppCompatTextView chatMapTitle;
    @BindView(com.velrotor.ui.R.id.chat_map_sub_title)
    AppCompatTextView chatMapSubTitle;

    private MatchUser matchUser;


    public MessagePlaceHolder(View view, MatchUser matchUser){
        super(view);
        ButterKnife.bind(this,view);
        this.matchUser = matchUser;
    }

    /**
     * A null item changes nothing, so the views keep whatever they showed before. hasDate and
     * hasIcon are only passed on, to addDate and addUserIcon.
     */
    public void bind(@Nullable Message item, boolean hasDate, boolean hasIcon) {

        if (item != null) {
            addDate(item, chatDate, hasDate);
            addCreateAt(item , chatHour);
            addUserIcon(item, chatUserIcon, matchUser, hasIcon);
            addMapAction(item, chatMap);
            addLoadMap(item, chatMap);
            addMapInfo(item, chatMapTitle, chatMapSubTitle);
        }

    }


}
