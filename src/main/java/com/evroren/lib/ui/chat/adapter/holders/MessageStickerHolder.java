/*
 * Displays a sticker message with its date, hour and sender icon, plus the sticker image in a
 * DynamicImageView. bind passes that same sticker view to three inherited helpers in a fixed
 * order.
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

public class MessageStickerHolder extends MessageBaseHolder{

    @BindView(com.velrotor.ui.R.id.chat_date)
    AppCompatTextView chatDate;
    @BindView(com.velrotor.ui.R.id.chat_hour)
    AppCompatTextView chatHour;
    @BindView(com.velrotor.ui.R.id.chat_user_icon)
    AppCompatImageView chatUserIcon;
    @BindView(com.velrotor.ui.R.id.chat_sticker)
    DynamicImageView chatSticker;

    private MatchUser matchUser;

    public MessageStickerHolder(View view , MatchUser matchUser){
        super(view);
        ButterKnife.bind(this,view);
        this.matchUser = matchUser;
    }

    public void bind(@Nullable Message item, boolean hasDate, boolean hasIcon) {

        if(item != null){
            addDate(item, chatDate, hasDate);
            addCreateAt(item,chatHour);
            addUserIcon(item, chatUserIcon, matchUser, hasIcon);
            // addPhotoRation runs on chatSticker before addStickerAction and addLoadStickerPhoto.
            // Whatever it applies to the view is therefore in place when the image load starts.
            // MessageVideoHolder uses the same order for its thumbnail.
            addPhotoRation(item, chatSticker);
            addStickerAction(item, chatSticker);
            addLoadStickerPhoto(item, chatSticker);
        }

    }

}
