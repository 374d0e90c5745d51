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

/**
 * Class OwnMessageVoiceHolder.
 */
public class OwnMessageVoiceHolder extends MessageBaseHolder {

  /**
   * Handed to addVoicePlay so the play control works through the adapter that owns this row.
   */
  private ChatAdapter adapter;

  /**
   * OwnMessageVoiceHolder constructor.
   *
   * @param itemView the itemView
   * @param adapter the adapter
   * @param matchUser the matchUser
   */
  public OwnMessageVoiceHolder(View itemView, ChatAdapter adapter, MatchUser matchUser) {
    super(itemView);
    // Must run before bind(), which reads the annotated view fields.
    ButterKnife.bind(this, itemView);
    this.adapter = adapter;
    this.matchUser = matchUser;
  }

  /**
   * Set the holder views.
   *
   * @param item the item
   * @param isDifferent the isDifferent
   * @param isLastRead the isLastRead
   * @param currentPosition the currentPosition
   * @param playedPosition the playedPosition
   */
  public void bind(@Nullable Message item, boolean isDifferent, boolean isLastRead,
      int currentPosition, int playedPosition) {
    // A null item updates nothing, and the views keep their earlier content.
    if (item != null) {
      addDate(item, chatDate, isDifferent);
      addCreateAt(item, chatHour);
      addReadStatus(item, chatUserIcon, matchUser, isLastRead);
      // playedPosition is passed before currentPosition here, the reverse of the order in bind()'s
      // own parameters.
      addVoicePlay(item, chatVoicePlay, adapter, playedPosition, currentPosition);
      addVoiceDuration(item, chatVoiceDuration);
    }
  }

  @BindView(R.id.chat_date) AppCompatTextView chatDate;
  @BindView(R.id.chat_hour) AppCompatTextView chatHour;
  @BindView(R.id.chat_user_icon) AppCompatImageView chatUserIcon;
  @BindView(R.id.chat_voice_play) AppCompatImageView chatVoicePlay;
  @BindView(R.id.chat_voice_duration) AppCompatTextView chatVoiceDuration;

  private MatchUser matchUser;
}
