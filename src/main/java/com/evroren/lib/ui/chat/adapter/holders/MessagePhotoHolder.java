/*
 * Binds a photo chat cell. Five views are filled by ButterKnife, and the base helpers then set
 * date, time, sender icon, aspect ratio, and the click action, and finally load the image.
 */
package com.evroren.lib.ui.chat.adapter.holders;

import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evroren.lib.model.chat.Message;
import com.evroren.lib.model.match.MatchUser;
import com.evroren.lib.ui.views.imageview.DynamicImageView;
import com.velrotor.ui.R;

public class MessagePhotoHolder extends MessageBaseHolder {

    @BindView(R.id.chat_date)
    AppCompatTextView chatDate;
    @BindView(R.id.chat_hour)
    AppCompatTextView chatHour;
    @BindView(R.id.chat_user_icon)
    AppCompatImageView chatUserIcon;
    @BindView(R.id.chat_photo)
    DynamicImageView chatPhoto;
    @BindView(R.id.chat_load)
    ProgressBar chatLoad;

    private MatchUser matchUser;

    public MessagePhotoHolder(View view, MatchUser matchUser) {
        super(view);
        // Binding must happen before bind, which passes these fields to the helpers.
        ButterKnife.bind(this, view);
        this.matchUser = matchUser;
    }

    public void bind(@Nullable Message item, boolean bindDate, boolean sameUser) {
        if (item != null) {
            addDate(item, chatDate, bindDate);
            addCreateAt(item, chatHour);
            addUserIcon(item, chatUserIcon, matchUser, sameUser);
            addPhotoRation(item, chatPhoto);
            addPhotoAction(item, chatPhoto);
            // The progress bar is passed in so that it is hidden once the image drawable is ready.
            addLoadPhoto(item, chatPhoto, chatLoad);
        }
    }

}
