/*
 * Displays a chat message for a song, with its date, hour, sender icon, title, subtitle, a play
 * image and a thumbnail. Besides the matched user, the holder keeps a ChatAdapter reference. bind
 * passes that reference, together with two positions, to addSongPlay.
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

public class MessageSongHolder extends MessageBaseHolder{

    @BindView(com.velrotor.ui.R.id.chat_date)
    AppCompatTextView chatDate;
    @BindView(com.velrotor.ui.R.id.chat_hour)
    AppCompatTextView chatHour;
    @BindView(com.velrotor.ui.R.id.chat_user_icon)
    AppCompatImageView chatUserIcon;
    @BindView(com.velrotor.ui.R.id.chat_song_play)
    AppCompatImageView chatSongPlay;
    @BindView(com.velrotor.ui.R.id.chat_song_thumbnail)
    AppCompatImageView chatSongThumb;
    @BindView(com.velrotor.ui.R.id.chat_song_title)
    AppCompatTextView chatSongTitle;
    @BindView(com.velrotor.ui.R.id.chat_song_sub_title)
    AppCompatTextView chatSongSubTitle;

    private MatchUser matchUser;
    private ChatAdapter adapter;

    public MessageSongHolder(View view, MatchUser matchUser, ChatAdapter adapter){
        super(view);
        ButterKnife.bind(this,view);
        this.matchUser = matchUser;
        this.adapter = adapter;
    }

    /**
     * pos and playedPosition are used here only as arguments to addSongPlay, which takes them in
     * reverse order, playedPosition first. Keep that order when changing either signature. A null
     * item leaves all seven views unchanged.
     */
    public void bind(@Nullable Message item, boolean hasDate, boolean hasIcon, int pos, int playedPosition) {

        if (item != null) {
            addDate(item, chatDate , hasDate);
            addCreateAt(item , chatHour);
            addUserIcon(item , chatUserIcon , matchUser, hasIcon);
            addSongTitle(item , chatSongTitle);
            addSongSubTitle(item , chatSongSubTitle);
            addSongPlay(item ,chatSongPlay, adapter ,playedPosition ,pos);
            addLoadSongPhoto(item , chatSongThumb);
        }
    }
}
