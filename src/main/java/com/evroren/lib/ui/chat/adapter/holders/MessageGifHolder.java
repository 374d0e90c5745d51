/*
 * Binds a GIF chat cell. ButterKnife fills four view fields, and bind runs the base helpers in
 * order: date, time, sender icon, aspect ratio, click action, then the GIF load.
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

public class MessageGifHolder extends MessageBaseHolder {

    @BindView(R.id.chat_date)
    AppCompatTextView chatDate;
    @BindView(R.id.chat_hour)
    AppCompatTextView chatHour;
    @BindView(R.id.chat_user_icon)
    AppCompatImageView chatUserIcon;
    @BindView(R.id.chat_gif)
    DynamicImageView chatGif;

    private MatchUser matchUser;

    public MessageGifHolder(View view, MatchUser matchUser) {
        super(view);
        // The views must be bound here, before any call to bind, because the helpers receive these
        // fields directly.
        ButterKnife.bind(this, view);
        this.matchUser = matchUser;
    }

    /**
     * A null item leaves the cell untouched. The sameUser flag hides the sender icon for a run of
     * messages from one user.
     */
    public void bind(@Nullable Message item, boolean bindDate, boolean sameUser) {
        if (item != null) {
            addDate(item, chatDate, bindDate);
            addCreateAt(item, chatHour);
            addUserIcon(item, chatUserIcon, matchUser, sameUser);
            addPhotoRation(item, chatGif);
            addGifAction(item, chatGif);
            addLoadGif(item, chatGif);
        }
    }

}
