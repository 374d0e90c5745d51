/*
 * Shows one own map message: the constructor binds the views and keeps the match user, and bind
 * writes date, hour and read status, then gives the map image its action and picture and fills the
 * title and subtitle text views from the same item.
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

public class OwnMessagePlaceHolder extends MessageBaseHolder {

    @BindView(R.id.chat_date)
    AppCompatTextView chatDate;
    @BindView(R.id.chat_hour)
    AppCompatTextView chatHour;
    @BindView(R.id.chat_user_icon)
    AppCompatImageView chatUserIcon;
    @BindView(R.id.chat_map)
    AppCompatImageView chatMap;
    @BindView(R.id.chat_map_title)
    AppCompatTextView chatMapTitle;
    @BindView(R.id.chat_map_sub_title)
    AppCompatTextView chatMapSubTitle;

    private MatchUser matchUser;

    public OwnMessagePlaceHolder(View view, MatchUser matchUser) {
        super(view);
        ButterKnife.bind(this, view);
        this.matchUser = matchUser;
    }

    public void bind(@Nullable Message item, boolean isNewDay, boolean isLastAndRead) {
        // With a null item the row is left unchanged.
        if (item != null) {
            addDate(item, chatDate, isNewDay);
            addCreateAt(item, chatHour);
            addReadStatus(item, chatUserIcon, matchUser, isLastAndRead);
            // Action and load both target chatMap, while the info call uses the two text views
            // instead.
            addMapAction(item, chatMap);
            addLoadMap(item, chatMap);
            addMapInfo(item, chatMapTitle, chatMapSubTitle);
        }
    }

}
