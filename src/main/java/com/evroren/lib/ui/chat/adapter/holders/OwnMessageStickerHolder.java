/*
 * Shows one own sticker message: the constructor binds the views and keeps the match user, and
 * bind writes date, hour and read status, then applies the ratio, action and image load to the
 * sticker view in that order.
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

public class OwnMessageStickerHolder extends MessageBaseHolder {

    @BindView(R.id.chat_date)
    AppCompatTextView chatDate;
    @BindView(R.id.chat_hour)
    AppCompatTextView chatHour;
    @BindView(R.id.chat_user_icon)
    AppCompatImageView chatUserIcon;
    /**
     * Uses the same ratio helper as the photo and GIF rows, but its own action and load helpers.
     */
    @BindView(R.id.chat_sticker)
    DynamicImageView chatSticker;

    private MatchUser matchUser;

    public OwnMessageStickerHolder(View view, MatchUser matchUser) {
        super(view);
        ButterKnife.bind(this, view);
        this.matchUser = matchUser;
    }

    public void bind(@Nullable Message item, boolean isNewDay, boolean isLastAndRead) {
        // Null input writes nothing, so earlier content stays.
        if (item != null) {
            addDate(item, chatDate, isNewDay);
            addCreateAt(item, chatHour);
            addReadStatus(item, chatUserIcon, matchUser, isLastAndRead);
            addPhotoRation(item, chatSticker);
            addStickerAction(item, chatSticker);
            addLoadStickerPhoto(item, chatSticker);
        }
    }
}
