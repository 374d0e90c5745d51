/*
 * Shows one own song message: the constructor binds the views and keeps the match user and
 * adapter, and bind writes date, hour and read status, the song's title and subtitle, the play
 * control and the thumbnail, all through inherited helpers.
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

public class OwnMessageSongHolder extends MessageBaseHolder {

    @BindView(R.id.chat_date)
    AppCompatTextView chatDate;
    @BindView(R.id.chat_hour)
    AppCompatTextView chatHour;
    @BindView(R.id.chat_user_icon)
    AppCompatImageView chatUserIcon;
    @BindView(R.id.chat_song_play)
    AppCompatImageView chatSongPlay;
    /**
     * The field name differs from the id chat_song_thumbnail, and the binding maps that id to this
     * field.
     */
    @BindView(R.id.chat_song_thumbnail)
    AppCompatImageView chatSongThumb;
    @BindView(R.id.chat_song_title)
    AppCompatTextView chatSongTitle;
    @BindView(R.id.chat_song_sub_title)
    AppCompatTextView chatSongSubTitle;

    private MatchUser matchUser;
    /**
     * Passed to addSongPlay on every bind together with the two positions.
     */
    private ChatAdapter adapter;

    public OwnMessageSongHolder(View view, MatchUser matchUser, ChatAdapter adapter) {
        super(view);
        // Must run before bind, which reads the fields it sets.
        ButterKnife.bind(this, view);
        this.matchUser = matchUser;
        this.adapter = adapter;
    }

    public void bind(@Nullable Message item, boolean isNewDay, boolean isLastAndRead, int pos, int selectedPosition) {
        if (item != null) {
            addDate(item, chatDate, isNewDay);
            addCreateAt(item, chatHour);
            addReadStatus(item, chatUserIcon, matchUser, isLastAndRead);
            addSongTitle(item, chatSongTitle);
            addSongSubTitle(item, chatSongSubTitle);
            // Takes selectedPosition before pos, the reverse of this method's parameter order.
            addSongPlay(item, chatSongPlay, adapter, selectedPosition, pos);
            addLoadSongPhoto(item, chatSongThumb);
        }
    }

}
