/*
 * Shows one voice message in the chat list: the constructor finds the row's views and keeps the
 * match user and adapter, and bind fills date, hour, user icon, play control and duration through
 * inherited helpers, passing the adapter and both positions to the play helper.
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
import com.evroren.lib.ui.chat.adapter.ChatAdapter;
import com.velrotor.ui.R;

public class MessageVoiceHolder extends MessageBaseHolder {

    @BindView(R.id.chat_date)
    AppCompatTextView chatDate;
    @BindView(R.id.chat_hour)
    AppCompatTextView chatHour;
    @BindView(R.id.chat_user_icon)
    AppCompatImageView chatUserIcon;
    @BindView(R.id.chat_voice_play)
    AppCompatImageView chatVoicePlay;
    @BindView(R.id.chat_voice_duration)
    AppCompatTextView chatVoiceDuration;

    private MatchUser matchUser;
    private ChatAdapter adapter;

    public MessageVoiceHolder(View view, MatchUser matchUser, ChatAdapter adapter) {
        super(view);
        // Must run before bind, which reads the fields it sets.
        ButterKnife.bind(this, view);
        this.matchUser = matchUser;
        this.adapter = adapter;
    }

    public void bind(@Nullable Message item, boolean isNewDay, boolean isSameUser, int pos, int playedPosition) {
        // On null nothing is written, so the views keep their previous content.
        if (item != null) {
            addDate(item, chatDate, isNewDay);
            addCreateAt(item, chatHour);
            addUserIcon(item, chatUserIcon, matchUser, isSameUser);
            // The played position goes before this row's position here, the reverse of bind's own
            // parameter order.
            addVoicePlay(item, chatVoicePlay, adapter, playedPosition, pos);
            addVoiceDuration(item, chatVoiceDuration);
        }
    }
}
