/*
 * Previews a photo chosen for a chat and sends it as a photo message, either plainly or, for
 * eligible users, as an expiring VIP message. The caller's IOnSendActions is kept in a static
 * field so it survives the activity launch. The send path runs as follows: Glide decodes a
 * downscaled bitmap, ChatPhotoFileToBase64 turns it into MessageMetadata behind a progress dialog,
 * then the message gets its dimensions and expiry flag, is delivered through the callback, and the
 * screen finishes. onDestroy clears the callback only on a real exit and closes the pending
 * encoding task.
 */
package com.evroren.lib.ui.chat.send;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.evroren.lib.BaseActivity;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.chat.Message;
import com.evroren.lib.model.chat.MessageMetadata;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.ui.buy.ProfileVip;
import com.evroren.lib.ui.chat.common.IOnSendActions;
import com.evroren.lib.ui.chat.util.ChatPhotoFileToBase64;
import com.evroren.lib.ui.chat.util.type.AppMessageType;
import com.evroren.lib.ui.views.load.AppLoadUtil;
import com.evroren.lib.utils.AppTasksWrapper;
import com.evroren.lib.utils.connection.AppConnection;
import com.evroren.lib.utils.image.AppLoadImage;
import com.evroren.lib.utils.image.GlideApp;
import com.velrotor.ui.VelrotorApplication;
import com.velrotor.ui.R;

import java.util.Date;
import java.util.Objects;

public class ChatSendPhotoScreen extends BaseActivity {

    @BindView(R.id.image)
    AppCompatImageView imageView;
    @BindView(R.id.send_action)
    AppCompatImageView sendAction;
    @BindView(R.id.send_vip_action)
    AppCompatButton sendVipAction;

    /**
     * Static, so it is shared by every instance of this screen; a second openScreen call replaces
     * the first caller's callback.
     */
    private static IOnSendActions onSendActions;
    /**
     * Held so onDestroy can close an encoding task still running when the screen goes away.
     */
    private ChatPhotoFileToBase64 chatPhotoFileToBase64;
    private String imagePath;
    private CurrentUser currentUser;

    public static void openScreen(@Nullable final Activity activity, @Nullable final String imagePath, @Nullable final IOnSendActions iOnSendActions) {
        if (activity != null && AppConnection.hasConnection(false)) {
            // The callback is stored before the activity starts, and only when the launch actually
            // happens.
            ChatSendPhotoScreen.onSendActions = iOnSendActions;

            Intent intent = new Intent(activity, ChatSendPhotoScreen.class);
            intent.putExtra("EXTRA_IMAGE_PATH", imagePath);
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_send_photo_screen);
        ButterKnife.bind(this);

        getBundleExtra();
        addInitToolbar();
        addLoadImage();
        addOnSendAction();
        addOnSendVipAction();

        // Loaded after the listeners are set, which is fine because the VIP click handler reads
        // currentUser only when tapped.
        currentUser = SettingManager.getInstance().getCurrentUser();
    }

    private void getBundleExtra() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            imagePath = extras.getString("EXTRA_IMAGE_PATH");
        }
    }

    private void addInitToolbar() {
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void addLoadImage() {
        AppLoadImage.getInstance().loader(imagePath, imageView, false);
    }

    private void addOnSendAction() {
        sendAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppConnection.hasConnection(false)) {
                    addSendProcess(imagePath, false);
                }
            }
        });
    }

    private void addOnSendVipAction() {
        sendVipAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppConnection.hasConnection(false)) {
                    // Either flag equal to 1 unlocks the VIP send dialog; other users are sent to
                    // the ProfileVip screen instead.
                    if (currentUser.getIs_vip() == 1 || currentUser.getCan_be_invisible() == 1) {
                        addSendVipDialog(imagePath, true);
                    } else {
                        startActivity(ProfileVip.getIntent(ChatSendPhotoScreen.this, 2));
                    }
                }
            }
        });
    }

    /**
     * The confirmation dialog fills the screen and can be left only through its back or send
     * buttons, since it is made non-cancelable after show.
     */
    private void addSendVipDialog(@Nullable final String filePath, final boolean isExpires) {
        if (filePath != null) {
            final Dialog dialog = new Dialog(ChatSendPhotoScreen.this, R.style.CustomFullScreenDialog);
            dialog.setContentView(R.layout.popup_send_vip_view);
            // requireNonNull makes a dialog without a window fail here instead of later.
            Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.btn_vip_photo24_send).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (AppConnection.hasConnection(false)) {
                        addSendProcess(imagePath, isExpires);
                    }
                }
            });
            dialog.show();
            dialog.setCancelable(false);
        }
    }

    /**
     * Does nothing for a null path. The message type and creation time are set before decoding
     * starts, so the timestamp records the tap, not the end of encoding.
     */
    private void addSendProcess(@Nullable final String filePath, final boolean isExpires) {
        if (filePath != null) {
            final Message message = new Message();
            message.setType(AppMessageType.MESSAGE_PHOTO.getType());
            message.setCreatedAt(new Date());

            // Decodes in RGB_565 to halve memory per pixel, bypasses the memory cache, and scales
            // inside a 500 by 500 box with the aspect ratio kept; for example, a 2000x1000 photo
            // comes out about 500x250, and those bitmap dimensions are what the metadata later
            // records.
            GlideApp.with(VelrotorApplication.getGeneralContext())
                    .asBitmap()
                    .format(DecodeFormat.PREFER_RGB_565)
                    .load(filePath)
                    .override(500)
                    .skipMemoryCache(true)
                    .downsample(DownsampleStrategy.CENTER_INSIDE)
                    .into(new SimpleTarget<Bitmap>() {
                        @SuppressLint("StaticFieldLeak")
                        @Override
                        public void onResourceReady(@NonNull final Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // The anonymous subclass ties the task's lifecycle hooks to the
                            // progress dialog and keeps a reference in the field so onDestroy can
                            // close it.
                            chatPhotoFileToBase64 = (ChatPhotoFileToBase64) new ChatPhotoFileToBase64(filePath, resource) {
                                @Override
                                protected void onPreExecute() {
                                    super.onPreExecute();
                                    AppLoadUtil.getInstance().showProgressDialog(getString(R.string.loading));
                                }

                                @Override
                                protected void onCancelled(MessageMetadata messageMetadata) {
                                    // Cancellation only hides the progress dialog; nothing is sent
                                    // and the screen stays open.
                                    super.onCancelled(messageMetadata);
                                    AppLoadUtil.getInstance().hideProgressDialog();
                                }

                                @Override
                                protected void onPostExecute(MessageMetadata messageMetadata) {
                                    super.onPostExecute(messageMetadata);
                                    AppLoadUtil.getInstance().hideProgressDialog();
                                    // If the user already left the screen, the result is dropped
                                    // and no message is sent.
                                    if (!isFinishing()) {
                                        // isExpires is true only on the VIP dialog path and false
                                        // for the plain send button.
                                        messageMetadata.setIsExpires(isExpires);
                                        messageMetadata.setHeight(resource.getHeight());
                                        messageMetadata.setWidth(resource.getWidth());
                                        message.setMetadata(messageMetadata);
                                        sendMessageOnCallback(message);
                                        finish();
                                    }
                                }
                            }.execute();
                        }
                    });
        }
    }

    /**
     * Delivery is skipped when no caller registered a callback.
     */
    private void sendMessageOnCallback(Message message) {
        if (message != null && onSendActions != null) {
            onSendActions.onSendPhoto(message);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing separates a real exit from a configuration change, so a recreated screen
        // keeps the caller's callback.
        if (isFinishing()) {
            onSendActions = null;
        }
        AppTasksWrapper.getInstance().closeExecutedTask(chatPhotoFileToBase64);
    }
}
