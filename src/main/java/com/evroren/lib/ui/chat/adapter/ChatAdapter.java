/*
 * Shows a chat conversation in a RecyclerView, one row per message held in an insertion-ordered
 * map. The map's keys are copied into mapKeys so that each row position can look up its message.
 * getItemViewType sorts a message by sender and content type, onCreateViewHolder inflates the
 * matching layout and holder, and onBindViewHolder gives the holder the message plus flags
 * computed from its neighbouring rows. playedPosition is shared with the song and voice holders,
 * and updateList, updateLastReadMessage and updatePlayedPosition each change state and then redraw
 * every row.
 */
package com.evroren.lib.ui.chat.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.chat.Message;
import com.evroren.lib.model.match.MatchUser;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.ui.chat.adapter.holders.MessageGifHolder;
import com.evroren.lib.ui.chat.adapter.holders.MessagePhotoHolder;
import com.evroren.lib.ui.chat.adapter.holders.MessagePlaceHolder;
import com.evroren.lib.ui.chat.adapter.holders.MessageSongHolder;
import com.evroren.lib.ui.chat.adapter.holders.MessageStickerHolder;
import com.evroren.lib.ui.chat.adapter.holders.MessageTextHolder;
import com.evroren.lib.ui.chat.adapter.holders.MessageTypingHolder;
import com.evroren.lib.ui.chat.adapter.holders.MessageVideoHolder;
import com.evroren.lib.ui.chat.adapter.holders.MessageVoiceHolder;
import com.evroren.lib.ui.chat.adapter.holders.OwnMessageGifHolder;
import com.evroren.lib.ui.chat.adapter.holders.OwnMessagePhotoHolder;
import com.evroren.lib.ui.chat.adapter.holders.OwnMessagePlaceHolder;
import com.evroren.lib.ui.chat.adapter.holders.OwnMessageSongHolder;
import com.evroren.lib.ui.chat.adapter.holders.OwnMessageStickerHolder;
import com.evroren.lib.ui.chat.adapter.holders.OwnMessageTextHolder;
import com.evroren.lib.ui.chat.adapter.holders.OwnMessageVideoHolder;
import com.evroren.lib.ui.chat.adapter.holders.OwnMessageVoiceHolder;
import com.evroren.lib.ui.chat.util.type.AppMessageType;
import com.evroren.lib.utils.date.AppDateUtils;
import com.velrotor.ui.R;

import java.util.LinkedHashMap;

public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Messages in display order. Row positions reach them through the keys in mapKeys.
     */
    private LinkedHashMap<String, Message> hashMap;
    /**
     * Snapshot of the map's keys in iteration order, rebuilt only in the constructor and in
     * updateList. The map must not gain or lose entries without a call to updateList, or row
     * positions and getItemCount stop agreeing.
     */
    private String[] mapKeys;
    /**
     * Read once, at construction. It is used to tell the user's own messages apart from the other
     * person's.
     */
    private CurrentUser currentUser;

    private MatchUser matchUser;
    /**
     * Row index passed to the song and voice holders. The value -1 matches no row, and updateList
     * resets it to -1.
     */
    private int playedPosition = -1;

    /**
     * The given map is kept as it is, not copied. Only its keys are snapshotted here.
     */
    public ChatAdapter(MatchUser matchUser, LinkedHashMap<String, Message> hashMap) {
        this.matchUser = matchUser;
        this.hashMap = hashMap;
        // Copying the keys into an array gives lookup by position, which a LinkedHashMap alone
        // does not offer.
        mapKeys = hashMap.keySet().toArray(new String[hashMap.size()]);
        currentUser = SettingManager.getInstance().getCurrentUser();
    }

    @Override
    public int getItemCount() {
        // A null map gives an empty list.
        if (hashMap != null) return hashMap.size();
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The position indexes mapKeys, so it must lie in 0..size-1. getItemCount keeps it in that
        // range while the map and the snapshot agree.
        String key = mapKeys[position];
        Message message = hashMap.get(key);

        // A message counts as the user's own when its user id matches the current user's id,
        // ignoring case, or when its isMine flag is set.
        boolean isMe = message.getUserId().equalsIgnoreCase(currentUser.getObjectId()) || message.isMine();

        // Own messages map each content type to its OWN_ variant. Anything unrecognised, including
        // a typing message, falls through to OWN_MESSAGE_TEXT.
        if (isMe) {
            if (message.getType() == AppMessageType.MESSAGE_SONG.getType()) {
                return AppMessageType.OWN_MESSAGE_SONG.getType();

            } else if (message.getType() == AppMessageType.MESSAGE_GIF.getType()) {
                return AppMessageType.OWN_MESSAGE_GIF.getType();

            } else if (message.getType() == AppMessageType.MESSAGE_PLACE.getType()) {
                return AppMessageType.OWN_MESSAGE_PLACE.getType();

            } else if (message.getType() == AppMessageType.MESSAGE_VOICE.getType()) {
                return AppMessageType.OWN_MESSAGE_VOICE.getType();

            } else if (message.getType() == AppMessageType.MESSAGE_PHOTO.getType()) {
                return AppMessageType.OWN_MESSAGE_PHOTO.getType();

            } else if (message.getType() == AppMessageType.MESSAGE_VIDEO.getType()) {
                return AppMessageType.OWN_MESSAGE_VIDEO.getType();

            } else if (message.getType() == AppMessageType.MESSAGE_STICKER.getType()) {
                return AppMessageType.OWN_MESSAGE_STICKER.getType();

            } else {
                return AppMessageType.OWN_MESSAGE_TEXT.getType();

            }
        } else {

            // Messages from the other person keep their own type id. Unknown types fall back to
            // MESSAGE_TEXT, so every row still gets a layout.
            if (message.getType() == AppMessageType.MESSAGE_TYPING.getType()) {
                return AppMessageType.MESSAGE_TYPING.getType();

            } else if (message.getType() == AppMessageType.MESSAGE_SONG.getType()) {
                return AppMessageType.MESSAGE_SONG.getType();

            } else if (message.getType() == AppMessageType.MESSAGE_GIF.getType()) {
                return AppMessageType.MESSAGE_GIF.getType();

            } else if (message.getType() == AppMessageType.MESSAGE_PLACE.getType()) {
                return AppMessageType.MESSAGE_PLACE.getType();

            } else if (message.getType() == AppMessageType.MESSAGE_VOICE.getType()) {
                return AppMessageType.MESSAGE_VOICE.getType();

            } else if (message.getType() == AppMessageType.MESSAGE_PHOTO.getType()) {
                return AppMessageType.MESSAGE_PHOTO.getType();

            } else if (message.getType() == AppMessageType.MESSAGE_VIDEO.getType()) {
                return AppMessageType.MESSAGE_VIDEO.getType();

            } else if (message.getType() == AppMessageType.MESSAGE_STICKER.getType()) {
                return AppMessageType.MESSAGE_STICKER.getType();

            } else {
                return AppMessageType.MESSAGE_TEXT.getType();

            }

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parentView, int viewType) {
        if (viewType == AppMessageType.OWN_MESSAGE_SONG.getType()) {
            // Every branch inflates with attachToRoot false, because RecyclerView attaches item
            // views itself.
            View view = LayoutInflater.from(parentView.getContext()).inflate(
                    R.layout.chat_own_message_song_item_row, parentView, false);
            // Song and voice holders, own or not, also receive this adapter; the other holders get
            // only the view and the match user.
            return new OwnMessageSongHolder(view, matchUser, this);

        } else if (viewType == AppMessageType.OWN_MESSAGE_GIF.getType()) {
            View view = LayoutInflater.from(parentView.getContext()).inflate(
                    R.layout.chat_own_message_gif_item_row, parentView, false);
            return new OwnMessageGifHolder(view, matchUser);

        } else if (viewType == AppMessageType.OWN_MESSAGE_PLACE.getType()) {
            View view = LayoutInflater.from(parentView.getContext()).inflate(
                    R.layout.chat_own_message_map_item_row, parentView, false);
            return new OwnMessagePlaceHolder(view, matchUser);

        } else if (viewType == AppMessageType.OWN_MESSAGE_VOICE.getType()) {
            View view = LayoutInflater.from(parentView.getContext()).inflate(
                    R.layout.chat_own_message_voice_item_row, parentView, false);
            return new OwnMessageVoiceHolder(view, this, matchUser);

        } else if (viewType == AppMessageType.OWN_MESSAGE_PHOTO.getType()) {
            View view = LayoutInflater.from(parentView.getContext()).inflate(
                    R.layout.chat_own_message_photo_item_row, parentView, false);
            return new OwnMessagePhotoHolder(view, matchUser);

        } else if (viewType == AppMessageType.OWN_MESSAGE_VIDEO.getType()) {
            View view = LayoutInflater.from(parentView.getContext()).inflate(
                    R.layout.chat_own_message_video_item_row, parentView, false);
            return new OwnMessageVideoHolder(view, matchUser);
                } else if (viewType == AppMessageType.OWN_MESSAGE_STICKER.getType()) {
            View view = LayoutInflater.from(parentView.getContext()).inflate(
                    R.layout.chat_own_message_sticker_item_row, parentView, false);
            return new OwnMessageStickerHolder(view, matchUser);

        } else if (viewType == AppMessageType.OWN_MESSAGE_TEXT.getType()) {
            View view = LayoutInflater.from(parentView.getContext()).inflate(
                    R.layout.chat_own_message_text_item_row, parentView, false);
            return new OwnMessageTextHolder(view, matchUser);

        } else if (viewType == AppMessageType.MESSAGE_TYPING.getType()) {
            View view = LayoutInflater.from(parentView.getContext()).inflate(
                    R.layout.chat_message_typing_item_row, parentView, false);
            return new MessageTypingHolder(view, matchUser);

        } else if (viewType == AppMessageType.MESSAGE_SONG.getType()) {
            View view = LayoutInflater.from(parentView.getContext()).inflate(
                    R.layout.chat_message_song_item_row, parentView, false);
            return new MessageSongHolder(view, matchUser, this);

        } else if (viewType == AppMessageType.MESSAGE_GIF.getType()) {
            View view = LayoutInflater.from(parentView.getContext()).inflate(
                    R.layout.chat_message_gif_item_row, parentView, false);
            return new MessageGifHolder(view, matchUser);

        } else if (viewType == AppMessageType.MESSAGE_PLACE.getType()) {
            View view = LayoutInflater.from(parentView.getContext()).inflate(
                    R.layout.chat_message_map_item_row, parentView, false);
            return new MessagePlaceHolder(view, matchUser);

        } else if (viewType == AppMessageType.MESSAGE_VOICE.getType()) {
            View view = LayoutInflater.from(parentView.getContext()).inflate(
                    R.layout.chat_message_voice_item_row, parentView, false);
            return new MessageVoiceHolder(view, matchUser, this);

        } else if (viewType == AppMessageType.MESSAGE_PHOTO.getType()) {
            View view = LayoutInflater.from(parentView.getContext()).inflate(
                    R.layout.chat_message_photo_item_row, parentView, false);
            return new MessagePhotoHolder(view, matchUser);

        } else if (viewType == AppMessageType.MESSAGE_VIDEO.getType()) {
            View view = LayoutInflater.from(parentView.getContext()).inflate(
                    R.layout.chat_message_video_item_row, parentView, false);
            return new MessageVideoHolder(view, matchUser);

        } else if (viewType == AppMessageType.MESSAGE_STICKER.getType()) {
            View view = LayoutInflater.from(parentView.getContext()).inflate(
                    R.layout.chat_message_sticker_item_row, parentView, false);
            return new MessageStickerHolder(view, matchUser);

        } else {
            // Any remaining view type, MESSAGE_TEXT included, gets the plain text layout.
            View view = LayoutInflater.from(parentView.getContext()).inflate(
                    R.layout.chat_message_text_item_row, parentView, false);
            return new MessageTextHolder(view, matchUser);

        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        String key = mapKeys[position];
        Message message = hashMap.get(key);

        // Own-message holders get isLastSendMessage as their third argument, while holders for the
        // other person's messages get isSameUser. Song and voice holders also receive the row
        // position and playedPosition, so each can compare the two.
        if (holder.getItemViewType() == AppMessageType.OWN_MESSAGE_SONG.getType()) {
            ((OwnMessageSongHolder) holder).bind(message, isNewDay(message, position), isLastSendMessage(message, position), position, playedPosition);

        } else if (holder.getItemViewType() == AppMessageType.OWN_MESSAGE_GIF.getType()) {
            ((OwnMessageGifHolder) holder).bind(message, isNewDay(message, position), isLastSendMessage(message, position));

        } else if (holder.getItemViewType() == AppMessageType.OWN_MESSAGE_PLACE.getType()) {
            ((OwnMessagePlaceHolder) holder).bind(message, isNewDay(message, position), isLastSendMessage(message, position));

        } else if (holder.getItemViewType() == AppMessageType.OWN_MESSAGE_VOICE.getType()) {
            ((OwnMessageVoiceHolder) holder).bind(message, isNewDay(message, position), isLastSendMessage(message, position), position, playedPosition);

        } else if (holder.getItemViewType() == AppMessageType.OWN_MESSAGE_PHOTO.getType()) {
            ((OwnMessagePhotoHolder) holder).bind(message, isNewDay(message, position), isLastSendMessage(message, position));

        } else if (holder.getItemViewType() == AppMessageType.OWN_MESSAGE_VIDEO.getType()) {
            ((OwnMessageVideoHolder) holder).bind(message, isNewDay(message, position), isLastSendMessage(message, position));

        } else if (holder.getItemViewType() == AppMessageType.OWN_MESSAGE_STICKER.getType()) {
            ((OwnMessageStickerHolder) holder).bind(message, isNewDay(message, position), isLastSendMessage(message, position));

        } else if (holder.getItemViewType() == AppMessageType.OWN_MESSAGE_TEXT.getType()) {
            ((OwnMessageTextHolder) holder).bind(message, isNewDay(message, position), isLastSendMessage(message, position));

        } else if (holder.getItemViewType() == AppMessageType.MESSAGE_TYPING.getType()) {
            ((MessageTypingHolder) holder).bind(message, isNewDay(message, position), isSameUser(message, position));

        } else if (holder.getItemViewType() == AppMessageType.MESSAGE_SONG.getType()) {
            ((MessageSongHolder) holder).bind(message, isNewDay(message, position), isSameUser(message, position), position, playedPosition);

        } else if (holder.getItemViewType() == AppMessageType.MESSAGE_GIF.getType()) {
            ((MessageGifHolder) holder).bind(message, isNewDay(message, position), isSameUser(message, position));

        } else if (holder.getItemViewType() == AppMessageType.MESSAGE_PLACE.getType()) {
            ((MessagePlaceHolder) holder).bind(message, isNewDay(message, position), isSameUser(message, position));

        } else if (holder.getItemViewType() == AppMessageType.MESSAGE_VOICE.getType()) {
            ((MessageVoiceHolder) holder).bind(message, isNewDay(message, position), isSameUser(message, position), position, playedPosition);

        } else if (holder.getItemViewType() == AppMessageType.MESSAGE_PHOTO.getType()) {
            ((MessagePhotoHolder) holder).bind(message, isNewDay(message, position), isSameUser(message, position));

        } else if (holder.getItemViewType() == AppMessageType.MESSAGE_VIDEO.getType()) {
            ((MessageVideoHolder) holder).bind(message, isNewDay(message, position), isSameUser(message, position));

        } else if (holder.getItemViewType() == AppMessageType.MESSAGE_STICKER.getType()) {
            ((MessageStickerHolder) holder).bind(message, isNewDay(message, position), isSameUser(message, position));

        } else {
            ((MessageTextHolder) holder).bind(message, isNewDay(message, position), isSameUser(message, position));

        }
    }

    // The list is ordered newest first, so the earlier message sits at position + 1.
    private boolean isNewDay(@NonNull Message message, int position) {
        String key = mapKeys[position];
        Message comparesMessage = hashMap.get(key);
        if (mapKeys != null && hashMap != null) {
            // Every row except the oldest compares itself with the next older row. For example,
            // position 2 of 5 compares calendar dates with position 3 and returns true when the
            // dates differ.
            if (position < mapKeys.length - 1) {
                Message pre = hashMap.get(mapKeys[position + 1]);
                if (message.getCreatedAt() == null || pre.getCreatedAt() == null) {
                    // Without both timestamps no change of day can be known, so no break is
                    // reported.
                    return false;
                }
                return !AppDateUtils.hasSameDate(message.getCreatedAt().getTime(), pre.getCreatedAt().getTime());
            } else if (position == hashMap.size() - 1) {
                // The oldest row always starts a new day, because nothing comes before it.
                return true;
            }
        }
        return false;
    }

    // True when the earlier message was sent by the same user.
    private boolean isSameUser(@NonNull Message message, int position) {
        if (mapKeys != null && hashMap != null) {
            if (position < mapKeys.length - 1) {
                Message pre = hashMap.get(mapKeys[position + 1]);
                // The ids are compared with equals, so case matters here, unlike in the
                // own-message checks.
                return message.getUserId().equals(pre.getUserId());
            } else if (position == hashMap.size() - 1) {
                // The oldest row has no earlier message, so it never counts as from the same user.
                return false;
            }
        }
        return false;
    }

    // True for an own, read message whose newer neighbour (position - 1) comes from another user.
    private boolean isLastSendMessage(@NonNull Message message, int position) {
        if (mapKeys != null && hashMap != null) {
            // The oldest row is excluded, so it never shows as the last sent message, even when it
            // is the user's own and read.
            if (position < mapKeys.length - 1) {
                if (message.getUserId().equalsIgnoreCase(currentUser.getObjectId()) || message.isMine()) {
                    if (position > 0) {
                        Message pre = hashMap.get(mapKeys[position - 1]);
                        // For example, an own read message at row 3 whose row 2 came from the
                        // other user returns true. If row 2 is also from this sender, it returns
                        // false.
                        return !message.getUserId().equals(pre.getUserId()) && message.isRead();
                    } else {
                        // Row 0 is the newest and has no newer neighbour, so only its read flag
                        // decides.
                        return message.isRead();
                    }
                }
            }
        }
        return false;
    }

    /**
     * Replaces the map and rebuilds the key snapshot to match it. It also clears playedPosition,
     * since old positions may point to different messages in the new list.
     */
    public void updateList(LinkedHashMap<String, Message> hashMap) {
        this.hashMap = hashMap;
        mapKeys = hashMap.keySet().toArray(new String[hashMap.size()]);
        playedPosition = -1;
        notifyDataSetChanged();
    }

    public void updateLastReadMessage() {
        if (mapKeys != null && hashMap != null) {
            // Walks from the oldest row to the newest and marks as read every message whose user
            // id matches the current user's id, ignoring case. Messages flagged only by isMine are
            // left unchanged. The Message objects in the map are changed in place.
            for (int i = mapKeys.length - 1; i >= 0; i--) {
                Message message = hashMap.get(mapKeys[i]);
                if (message.getUserId().equalsIgnoreCase(currentUser.getObjectId())) {
                    message.setIsRead(true);
                }
            }
            // Redraws every row so that the read markers computed by isLastSendMessage are
            // refreshed.
            notifyDataSetChanged();
        }
    }

    public void updatePlayedPosition(int playedPosition) {
        // Stores the row index that onBindViewHolder hands to the song and voice holders. Every
        // row is then redrawn so each holder can compare it with its own position.
        this.playedPosition = playedPosition;
        notifyDataSetChanged();
    }
}
