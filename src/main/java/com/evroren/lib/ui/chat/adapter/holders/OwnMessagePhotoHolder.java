/*
 * Shows one own photo message: the constructor binds the views and keeps the match user, and bind
 * writes date, hour and read status, then sizes the photo view, attaches its action and starts
 * loading, with the progress bar handed to the load helper.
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

public class OwnMessagePhotoHolder extends MessageBaseHolder {

    @BindView(R.id.chat_date)
    AppCompatTextView chatDate;
    @BindView(R.id.chat_hour)
    AppCompatTextView chatHour;
    @BindView(R.id.chat_user_icon)
    AppCompatImageView chatUserIcon;
    @BindView(R.id.chat_photo)
    DynamicImageView chatPhoto;
    /**
     * Given to addLoadPhoto together with the photo view; this holder does not touch it itself.
     */
    @BindView(R.id.chat_load)
    ProgressBar chatLoad;

    private MatchUser matchUser;

    public OwnMessagePhotoHolder(View view, MatchUser matchUser) {
        super(view);
        ButterKnife.bind(this, view);
        this.matchUser = matchUser;
    }

    public void bind(@Nullable Message item, boolean isNewDay, boolean isLastAndRead) {
        // A null item writes nothing, leaving the views as they were.
        if (item != null) {
            addDate(item, chatDate, isNewDay);
            addCreateAt(item, chatHour);
            addReadStatus(item, chatUserIcon, matchUser, isLastAndRead);
            addPhotoRation(item, chatPhoto);
            addPhotoAction(item, chatPhoto);
            addLoadPhoto(item, chatPhoto, chatLoad);
        }
    }
}
