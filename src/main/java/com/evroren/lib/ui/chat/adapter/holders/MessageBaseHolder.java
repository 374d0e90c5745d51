/*
 * Base view holder for chat message cells, with helper methods that subclasses call from their
 * bind methods to fill views from a Message. The helpers cover date and time labels, the sender
 * icon, image aspect ratio, media thumbnails, map and song info, click handlers that open preview
 * screens, and play or stop buttons. Each helper does nothing when the message or any view it
 * needs is null. Most helpers that read metadata wrap that in a try/catch that only logs. A
 * message not yet sent is drawn at half alpha, and a click on its media shows a toast instead of a
 * preview. Play state comes in as the adapter's played position, passed at bind time; a click
 * starts or stops the player through ChatAdapterUtil and reports the new position back to the
 * adapter.
 */
package com.evroren.lib.ui.chat.adapter.holders;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.evroren.lib.model.chat.Message;
import com.evroren.lib.model.chat.MessageMetadata;
import com.evroren.lib.model.match.MatchUser;
import com.evroren.lib.ui.SwipeUserInfo;
import com.evroren.lib.ui.chat.adapter.ChatAdapter;
import com.evroren.lib.ui.chat.adapter.util.ChatAdapterUtil;
import com.evroren.lib.ui.chat.preview.ChatPreviewGifScreen;
import com.evroren.lib.ui.chat.preview.ChatPreviewLocationScreen;
import com.evroren.lib.ui.chat.preview.ChatPreviewPhotoScreen;
import com.evroren.lib.ui.chat.preview.ChatPreviewVideoScreen;
import com.evroren.lib.ui.views.imageview.DynamicImageView;
import com.evroren.lib.utils.connection.AppConnection;
import com.evroren.lib.utils.image.AppLoadImage;
import com.evroren.lib.utils.image.GlideApp;
import com.velrotor.ui.AppConfig;
import com.velrotor.ui.VelrotorApplication;
import com.velrotor.ui.R;
import com.mypopsy.maps.StaticMap;

/**
 * The holder keeps no fields of its own, and every helper takes the views it fills as arguments.
 * So the subclasses own their bound views and choose which helpers to call, and in what order.
 */
public class MessageBaseHolder extends RecyclerView.ViewHolder {

    public MessageBaseHolder(View view) {
        super(view);
    }

    /**
     * The bind flag decides whether this cell shows a date header. When it is false the label is
     * set to GONE, so it takes no space. The text comes from formatting the creation time with the
     * shared cell date format.
     */
    public void addDate(@Nullable Message message, @Nullable AppCompatTextView chatDate, boolean bind) {
        if (message != null && chatDate != null) {
            if (bind) {
                chatDate.setVisibility(View.VISIBLE);
                chatDate.setText(AppConfig.CHAT_CELL_DATE_FORMAT.format(message.getCreatedAt()));
            } else {
                chatDate.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The time label is shown only when the message has a creation time; otherwise it is set to
     * GONE, so a reused cell does not keep an old time.
     */
    public void addCreateAt(@Nullable Message message, @Nullable AppCompatTextView chatHour) {
        if (message != null && chatHour != null) {
            if (message.getCreatedAt() != null) {
                chatHour.setVisibility(View.VISIBLE);
                chatHour.setText(AppConfig.CHAT_CELL_TIME_FORMAT.format(message.getCreatedAt()));
            } else {
                chatHour.setVisibility(View.GONE);
            }
        }
    }

    /**
     * For a run of messages from the same user, the icon is set to INVISIBLE rather than GONE, so
     * it keeps its layout space and the bubbles stay aligned. The click listener is attached in
     * both cases.
     */
    public void addUserIcon(@Nullable Message message,
                            @Nullable AppCompatImageView userIcon,
                            @Nullable MatchUser matchUser,
                            boolean isSameUser) {
        if (message != null && userIcon != null && matchUser != null) {
            if (!isSameUser) {
                userIcon.setVisibility(View.VISIBLE);
                AppLoadImage.getInstance().loadImageWithGender(message.getUserProfilePicUrl(), matchUser.getGender(), userIcon, true);
            } else {
                userIcon.setVisibility(View.INVISIBLE);
            }
            userIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening the profile needs a connection and a match that is not an ad match.
                    // The user id is passed under the "user_id" extra.
                    if (AppConnection.hasConnection(false) && !matchUser.isAdMatch()) {
                        Intent intent = new Intent(VelrotorApplication.getActivity(), SwipeUserInfo.class);
                        intent.putExtra("user_id", matchUser.getUserId());
                        VelrotorApplication.getActivity().startActivity(intent);
                        // This must come right after startActivity, or the fade animations do not
                        // apply to this transition.
                        VelrotorApplication.getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }
                }
            });
        }
    }

    /**
     * The height-to-width ratio comes from the metadata. For example, height 600 and width 800
     * gives 600 / 800 = 0.75. The float cast prevents integer division, which would round this
     * down to 0.
     */
    public void addPhotoRation(@Nullable Message message, @Nullable DynamicImageView chatPhoto) {
        if (message != null && chatPhoto != null) {
            try {
                //check image actual height and width
                if (message.getMetadata() != null &&
                        message.getMetadata().getHeight() > 0 &&
                        message.getMetadata().getWidth() > 0) {
                    //set image aspect ratio
                    chatPhoto.setHeightRatio((float) message.getMetadata().getHeight() / message.getMetadata().getWidth());
                } else {
                    // A ratio of 0.0 is used when the metadata is missing or either dimension is
                    // zero or negative. This also avoids dividing by zero.
                    chatPhoto.setHeightRatio(0.0);
                }
            } catch (Exception e) {
                LogUtils.e(e.getMessage());
            }
        }
    }

    /**
     * The song title is shown only when the metadata has a non-empty song name; otherwise the
     * label is set to GONE.
     */
    public void addSongTitle(@Nullable Message message, @Nullable AppCompatTextView chatTitle) {
        if (message != null && chatTitle != null) {
            //check for song and it's name
            if (message.getMetadata() != null && !TextUtils.isEmpty(message.getMetadata().getSongName())) {
                //show song name
                chatTitle.setVisibility(View.VISIBLE);
                //set song name
                chatTitle.setText(message.getMetadata().getSongName());
            } else {
                chatTitle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Works the same way as addSongTitle, but uses the song artist.
     */
    public void addSongSubTitle(@Nullable Message message, @Nullable AppCompatTextView chatSubTitle) {
        if (message != null && chatSubTitle != null) {
            //check for song and it's artist
            if (message.getMetadata() != null && message.getMetadata() != null && !TextUtils.isEmpty(message.getMetadata().getSongArtist())) {
                //show song artist
                chatSubTitle.setVisibility(View.VISIBLE);
                //set song artist
                chatSubTitle.setText(message.getMetadata().getSongArtist());
            } else {
                chatSubTitle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Once the message is sent, a click opens the GIF preview with the thumbnail URL, not the
     * remote URL.
     */
    public void addGifAction(@Nullable Message message, @Nullable DynamicImageView chatGif) {
        if (message != null && chatGif != null) {
            try {
                chatGif.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // While a message is unsent, a click shows a short toast instead of a
                        // preview. All the action and play helpers below use this same check and
                        // the same string.
                        if (!message.isSend()) {
                            Toast.makeText(VelrotorApplication.getGeneralContext(), VelrotorApplication.getGeneralContext().getString(R.string.chat_send_video_still_upload), Toast.LENGTH_SHORT).show();
                        } else {
                            ChatPreviewGifScreen.openScreen(VelrotorApplication.getActivity(), message.getMetadata().getThumbnail().getUrl());
                        }
                    }
                });
            } catch (Exception e) {
                LogUtils.e(e.getMessage());
            }

        }
    }


    /**
     * Once the message is sent, a click opens the photo preview with the metadata's remote URL.
     */
    public void addPhotoAction(@Nullable Message message, @Nullable DynamicImageView chatPhoto) {
        if (message != null && chatPhoto != null) {
            try {
                chatPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!message.isSend()) {
                            Toast.makeText(VelrotorApplication.getGeneralContext(), VelrotorApplication.getGeneralContext().getString(R.string.chat_send_video_still_upload), Toast.LENGTH_SHORT).show();
                        } else {
                            ChatPreviewPhotoScreen.openScreen(VelrotorApplication.getActivity(), message.getMetadata().getRemoteUrl());
                        }

                    }
                });
            } catch (Exception e) {
                LogUtils.e(e.getMessage());
            }
        }
    }

    /**
     * Unlike the other actions, the location preview is given the whole Message instead of a
     * single URL.
     */
    public void addMapAction(@Nullable Message message, @Nullable AppCompatImageView chatMap) {
        if (message != null && chatMap != null) {
            try {
                chatMap.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!message.isSend()) {
                            Toast.makeText(VelrotorApplication.getGeneralContext(), VelrotorApplication.getGeneralContext().getString(R.string.chat_send_video_still_upload), Toast.LENGTH_SHORT).show();
                        } else {
                            ChatPreviewLocationScreen.openScreen(VelrotorApplication.getActivity(), message);
                        }
                    }
                });
            } catch (Exception e) {
                LogUtils.e(e.getMessage());
            }
        }
    }

    /**
     * Once the message is sent, a click opens the video preview with the remote URL.
     */
    public void addVideoAction(@Nullable Message message, @Nullable AppCompatImageView chatVideo) {
        if (message != null && chatVideo != null) {
            try {
                chatVideo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!message.isSend()) {
                            Toast.makeText(VelrotorApplication.getGeneralContext(), VelrotorApplication.getGeneralContext().getString(R.string.chat_send_video_still_upload), Toast.LENGTH_SHORT).show();
                        } else {
                            ChatPreviewVideoScreen.openScreen(VelrotorApplication.getActivity(), message.getMetadata().getRemoteUrl());
                        }
                    }
                });
            } catch (Exception e) {
                LogUtils.e(e.getMessage());
            }
        }
    }

    /**
     * Stickers reuse the photo preview screen, opened with the remote URL.
     */
    public void addStickerAction(@Nullable Message message, @Nullable AppCompatImageView chatSticker) {
        if (message != null && chatSticker != null) {
            try {
                chatSticker.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!message.isSend()) {
                            Toast.makeText(VelrotorApplication.getGeneralContext(), VelrotorApplication.getGeneralContext().getString(R.string.chat_send_video_still_upload), Toast.LENGTH_SHORT).show();
                        } else {
                            ChatPreviewPhotoScreen.openScreen(VelrotorApplication.getActivity(), message.getMetadata().getRemoteUrl());
                        }

                    }
                });
            } catch (Exception e) {
                LogUtils.e(e.getMessage());
            }
        }
    }

    /**
     * The icon shows stop when this cell's position equals the adapter's played position, and play
     * otherwise. Both values are captured when the listener is created. So the cell must be bound
     * again after the played position changes, or the icon and the click behaviour will stay
     * stale.
     */
    public void addVoicePlay(@Nullable Message message, @Nullable AppCompatImageView playSong, @Nullable ChatAdapter adapter, int playedPosition, int pos) {
        if (message != null && playSong != null && adapter != null) {
            //check if voice is still playing
            if (playedPosition == pos) {
                playSong.setImageResource(R.drawable.button_stop);
            } else {
                playSong.setImageResource(R.drawable.button_play);
            }
            //register for voice play
            playSong.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!message.isSend()) {
                        Toast.makeText(VelrotorApplication.getGeneralContext(), VelrotorApplication.getGeneralContext().getString(R.string.chat_send_video_still_upload), Toast.LENGTH_SHORT).show();
                    } else {
                        MessageMetadata messageMetadata = message.getMetadata();
                        // The playable path is the remote URL plus a dot and the extension, when
                        // there is one. For example, a URL "x" with extension "mp3" gives "x.mp3",
                        // and with an empty extension the path is just "x".
                        String filePath = messageMetadata.getRemoteUrl() +
                                (!TextUtils.isEmpty(messageMetadata.getExtension()) ?
                                        "." + messageMetadata.getExtension() : "");
                        // The player starts only when a different cell was playing, or none was. A
                        // click on the playing cell stops the player instead.
                        if (playedPosition != pos) {
                            ChatAdapterUtil.getInstance().startMediaPlayer(filePath, adapter);
                            // The adapter is told which position is now playing, so the next bind
                            // can show the stop icon.
                            adapter.updatePlayedPosition(pos);
                        } else {
                            ChatAdapterUtil.getInstance().stopMediaPlayer(adapter);
                        }
                    }
                }
            });
        }
    }

    /**
     * The duration text comes straight from the metadata. If the metadata is missing, the
     * exception is logged and setText is never reached.
     */
    public void addVoiceDuration(@Nullable Message message, @Nullable AppCompatTextView messageVoiceTime) {
        if (message != null && messageVoiceTime != null) {
            try {
                messageVoiceTime.setText(message.getMetadata().getDuration());
            } catch (Exception e) {
                LogUtils.e(e.getMessage());
            }
        }
    }

    /**
     * Works the same way as addVoicePlay: the icon comes from comparing positions captured at bind
     * time, and the path is the remote URL plus an optional extension.
     */
    public void addSongPlay(@Nullable Message message, @Nullable AppCompatImageView playSong, @Nullable ChatAdapter adapter, int playedPosition, int pos) {
        if (message != null && playSong != null && adapter != null) {
            //check if song is still playing
            if (playedPosition == pos) {
                playSong.setImageResource(R.drawable.button_stop);
            } else {
                playSong.setImageResource(R.drawable.button_play);
            }
            //register for song play
            playSong.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!message.isSend()) {
                        Toast.makeText(VelrotorApplication.getGeneralContext(), VelrotorApplication.getGeneralContext().getString(R.string.chat_send_video_still_upload), Toast.LENGTH_SHORT).show();
                    } else {
                        MessageMetadata messageMetadata = message.getMetadata();
                        String filePath = messageMetadata.getRemoteUrl() +
                                (!TextUtils.isEmpty(messageMetadata.getExtension()) ?
                                        "." + messageMetadata.getExtension() : "");
                        if (playedPosition != pos) {
                            ChatAdapterUtil.getInstance().startMediaPlayer(filePath, adapter);
                            adapter.updatePlayedPosition(pos);
                        } else {
                            ChatAdapterUtil.getInstance().stopMediaPlayer(adapter);
                        }
                    }
                }
            });
        }
    }

    /**
     * When the bind flag is true and the message has been read, the match user's profile picture
     * is shown as the read marker. Otherwise the marker is set to INVISIBLE, so it keeps its
     * space.
     */
    public void addReadStatus(@Nullable Message message, @Nullable AppCompatImageView readIcon, @Nullable MatchUser matchUser, boolean bind) {
        if (message != null && readIcon != null && matchUser != null) {
            //bind and read
            if (bind && message.isRead()) {
                readIcon.setVisibility(View.VISIBLE);
                AppLoadImage.getInstance().loadImageWithGender(matchUser.getUserProfilePicUrl(), matchUser.getGender(), readIcon, true);
            } else {
                readIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Builds a static map image URL from the message coordinates and loads it into the view. If
     * the metadata is missing, the exception is logged and nothing is loaded.
     */
    public void addLoadMap(@Nullable Message message, @Nullable AppCompatImageView imageView) {
        if (message != null && imageView != null) {
            try {
                // The map is 400 by 400 at zoom 17, with a single red marker at the message's
                // latitude and longitude.
                StaticMap staticMap = new StaticMap().size(400, 400).zoom(17).marker(StaticMap.Marker.Style.RED, new StaticMap.GeoPoint(message.getMetadata().getLatitude(), message.getMetadata().getLongitude()));
                AppLoadImage.getInstance().loader(staticMap.toURL().toString(), imageView, false);
            } catch (Exception e) {
                LogUtils.e(e.getMessage());
            }
        }
    }

    /**
     * The animated image comes from the thumbnail URL. If the metadata or thumbnail is missing,
     * the exception is logged.
     */
    public void addLoadGif(@Nullable Message message, @Nullable AppCompatImageView imageView) {
        if (message != null && imageView != null) {
            try {
                AppLoadImage.getInstance().loadGif(message.getMetadata().getThumbnail().getUrl(), imageView);
            } catch (Exception e) {
                LogUtils.e(e.getMessage());
            }
        }
    }

    /**
     * The image source depends on the message state: a sent message uses its remote URL, and an
     * unsent one uses its local file or, when there is no file, a local resource. Every path uses
     * RGB_565 decoding, which takes half the memory of ARGB_8888, and caches on disk with
     * DiskCacheStrategy.ALL.
     */
    public void addLoadPhoto(@Nullable Message message, @Nullable AppCompatImageView imageView, @Nullable ProgressBar load) {
        if (message != null && imageView != null) {
            try {
                if (message.isSend()) {
                    imageView.setAlpha(1f);
                    // The progress bar is hidden and the image shown only when the drawable is
                    // ready. The super call then puts the drawable into the view.
                    GlideApp.with(VelrotorApplication.getGeneralContext()).load(message.getMetadata().getRemoteUrl()).format(DecodeFormat.PREFER_RGB_565).diskCacheStrategy(DiskCacheStrategy.ALL).into(new DrawableImageViewTarget(imageView) {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            if (load != null) {
                                load.setVisibility(View.GONE);
                            }
                            imageView.setVisibility(View.VISIBLE);
                            super.onResourceReady(resource, transition);
                        }
                    });
                } else {
                    // Half alpha marks a photo that has not been sent yet.
                    imageView.setAlpha(0.5f);
                    //check for file or local image
                    if (message.getMetadata().getLocalFile() != null) {
                        // A local file, when present, takes priority over the local resource.
                        GlideApp.with(VelrotorApplication.getGeneralContext()).load(message.getMetadata().getLocalFile()).format(DecodeFormat.PREFER_RGB_565).diskCacheStrategy(DiskCacheStrategy.ALL).into(new DrawableImageViewTarget(imageView) {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                if (load != null) {
                                    load.setVisibility(View.GONE);
                                }
                                imageView.setVisibility(View.VISIBLE);
                                super.onResourceReady(resource, transition);
                            }
                        });
                    } else {
                        // With no local file, the local resource value is wrapped as an Integer,
                        // so Glide loads it as a resource id.
                        GlideApp.with(VelrotorApplication.getGeneralContext()).load(Integer.valueOf(message.getMetadata().getLocalRes())).format(DecodeFormat.PREFER_RGB_565).diskCacheStrategy(DiskCacheStrategy.ALL).into(new DrawableImageViewTarget(imageView) {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                if (load != null) {
                                    load.setVisibility(View.GONE);
                                }
                                imageView.setVisibility(View.VISIBLE);
                                super.onResourceReady(resource, transition);
                            }
                        });
                    }
                }
            } catch (Exception e) {
                LogUtils.e(e.getMessage());
            }
        }
    }

    /**
     * A sent video shows its thumbnail URL at full alpha. An unsent one shows its local file at
     * half alpha.
     */
    public void addLoadVideoPhoto(@Nullable Message message, @Nullable AppCompatImageView imageView) {
        if (message != null && imageView != null) {
            try {
                //check if send
                if (message.isSend()) {
                    //show normal image
                    imageView.setAlpha(1f);
                    //load image
                    AppLoadImage.getInstance().loader(message.getMetadata().getThumbnail().getUrl(), imageView, false);
                } else {
                    //show disabled image
                    imageView.setAlpha(0.5f);
                    //load local image
                    AppLoadImage.getInstance().loader(message.getMetadata().getLocalFile(), imageView, false);
                }
            } catch (Exception e) {
                LogUtils.e(e.getMessage());
            }
        }
    }

    /**
     * Follows the same sent and unsent rule as the video thumbnail: a remote thumbnail at full
     * alpha, or the local file at half alpha.
     */
    public void addLoadStickerPhoto(@Nullable Message message, @Nullable AppCompatImageView chatSticker) {
        if (message != null && chatSticker != null) {
            try {
                //check if send
                if (message.isSend()) {
                    //show normal image
                    chatSticker.setAlpha(1f);
                    //load image
                    AppLoadImage.getInstance().loader(message.getMetadata().getThumbnail().getUrl(), chatSticker, false);
                } else {
                    //show disabled image
                    chatSticker.setAlpha(0.5f);
                    //load local image
                    AppLoadImage.getInstance().loader(message.getMetadata().getLocalFile(), chatSticker, false);
                }
            } catch (Exception e) {
                LogUtils.e(e.getMessage());
            }
        }
    }

    /**
     * Follows the same sent and unsent rule for the song cover image.
     */
    public void addLoadSongPhoto(@Nullable Message message, @Nullable AppCompatImageView imageView) {
        if (message != null && imageView != null) {
            try {
                //check if send
                if (message.isSend()) {
                    //show normal image
                    imageView.setAlpha(1f);
                    //load image
                    AppLoadImage.getInstance().loader(message.getMetadata().getThumbnail().getUrl(), imageView, false);
                } else {
                    //show disabled image
                    imageView.setAlpha(0.5f);
                    //load local image
                    AppLoadImage.getInstance().loader(message.getMetadata().getLocalFile(), imageView, false);
                }
            } catch (Exception e) {
                LogUtils.e(e.getMessage());
            }
        }
    }

    /**
     * Both labels are required. If the metadata is missing, the exception is logged before either
     * label is set.
     */
    public void addMapInfo(@Nullable Message message, @Nullable AppCompatTextView mapName, @Nullable AppCompatTextView mapStreet) {
        if (message != null && mapName != null && mapStreet != null) {
            try {
                mapName.setText(message.getMetadata().getName());
                mapStreet.setText(message.getMetadata().getAddress());
            } catch (Exception e) {
                LogUtils.e(e.getMessage());
            }
        }
    }

}
