/*
 * Displays a video message with its date, hour and sender icon, a thumbnail in a DynamicImageView
 * and a separate play image. bind sends the thumbnail to the ratio and load helpers. It passes the
 * play image, not the thumbnail, to addVideoAction.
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

public class MessageVideoHolder extends MessageBaseHolder {

    @BindView(com.velrotor.ui.R.id.chat_date)
    AppCompatTextView chatDate;
    @BindView(com.velrotor.ui.R.id.chat_hour)
    AppCompatTextView chatHour;
    @BindView(com.velrotor.ui.R.id.chat_user_icon)
    AppCompatImageView chatUserIcon;
    @BindView(com.velrotor.ui.R.id.chat_video_thumb)
    DynamicImageView chatVideoThumb;
    @BindView(com.velrotor.ui.R.id.chat_video_play)
    AppCompatImageView chatVideoPlay;

    private MatchUser matchUser;

    public MessageVideoHolder(View view, MatchUser matchUser) {
        super(view);
        ButterKnife.bind(this, view);
        this.matchUser = matchUser;
    }

    public void bind(@Nullable Message item, boolean hasDate, boolean hasIcon) {

        if (item != null) {
            addDate(item, chatDate, hasDate);
            addCreateAt(item, chatHour);
            addUserIcon(item, chatUserIcon, matchUser, hasIcon);
            // addPhotoRation is applied to chatVideoThumb before addLoadVideoPhoto, the same order
            // MessageStickerHolder uses. Whatever it sets on the view is therefore in place before
            // the load call.
            addPhotoRation(item, chatVideoThumb);
            addLoadVideoPhoto(item, chatVideoThumb);
            addVideoAction(item, chatVideoPlay);
        }

    }


}
