/*
 * Shows one own GIF message: after the constructor binds the views and keeps the match user, bind
 * writes date and hour, sets the read-status icon, then sizes, wires and loads the GIF view
 * through inherited helpers.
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
import com.evroren.lib.ui.views.imageview.DynamicImageView;
import com.velrotor.ui.R;

public class OwnMessageGifHolder extends MessageBaseHolder {

    @BindView(R.id.chat_date)
    AppCompatTextView chatDate;
    @BindView(R.id.chat_hour)
    AppCompatTextView chatHour;
    @BindView(R.id.chat_user_icon)
    AppCompatImageView chatUserIcon;
    @BindView(R.id.chat_gif)
    DynamicImageView chatGif;

    private MatchUser matchUser;

    public OwnMessageGifHolder(View view, MatchUser matchUser) {
        super(view);
        ButterKnife.bind(this, view);
        this.matchUser = matchUser;
    }

    public void bind(@Nullable Message item, boolean isNewDay, boolean isLastAndRead) {
        if (item != null) {
            addDate(item, chatDate, isNewDay);
            addCreateAt(item, chatHour);
            // Own rows show read status rather than the sender icon, and isLastAndRead is passed
            // on unchanged.
            addReadStatus(item, chatUserIcon, matchUser, isLastAndRead);
            // All three calls act on the same chatGif view, in the order ratio, action, load.
            addPhotoRation(item, chatGif);
            addGifAction(item, chatGif);
            addLoadGif(item, chatGif);
        }
    }
}
