/*
 * Shows one video message sent by the local user in the chat list. The constructor wires the views
 * through ButterKnife and keeps the match user. bind then fills the date, hour, read status,
 * thumbnail size and image, and the play control from one Message. Each of these steps is a helper
 * inherited from MessageBaseHolder.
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

/**
 * Class OwnMessageVideoHolder.
 */
public class OwnMessageVideoHolder extends MessageBaseHolder {

  /**
   * OwnMessageVideoHolder constructor.
   *
   * @param itemView  the itemView
   * @param matchUser the matchUser
   */
  public OwnMessageVideoHolder(View itemView, MatchUser matchUser) {
    super(itemView);
    // Must run before bind, because it assigns the @BindView fields, which stay null until then.
    ButterKnife.bind(this, itemView);
    this.matchUser = matchUser;
  }

  /**
   * Set the holder views.
   *
   * @param item        the item
   * @param isDifferent the isDifferent
   * @param isLastRead  the isLastRead
   */
  public void bind(@Nullable Message item, boolean isDifferent, boolean isLastRead) {
    // On a null item nothing is touched, so the views keep whatever they showed before.
    if (item != null) {
      addDate(item, chatDate, isDifferent);
      addCreateAt(item, chatHour);
      // matchUser is the one given to the constructor and is passed through unchanged, together
      // with isLastRead.
      addReadStatus(item, chatUserIcon, matchUser, isLastRead);
      addPhotoRation(item, chatVideoThumb);
      addLoadVideoPhoto(item, chatVideoThumb);
      addVideoAction(item, chatVideoPlay);
    }
  }

  /**
   * Fields are package-private so that the binding class in this package can assign them.
   */
  @BindView(R.id.chat_date) AppCompatTextView chatDate;
  @BindView(R.id.chat_hour) AppCompatTextView chatHour;
  @BindView(R.id.chat_user_icon) AppCompatImageView chatUserIcon;
  @BindView(R.id.chat_video_thumb) DynamicImageView chatVideoThumb;
  @BindView(R.id.chat_video_play) AppCompatImageView chatVideoPlay;

  private MatchUser matchUser;
}
