/*
 * Offers six fixed stickers in a bottom sheet and sends a tapped one as a photo message.
 * newInstance keeps the send listener in a static field shared by all instances, and onDestroy
 * clears it unless the activity is changing configuration. A tap dismisses the sheet and calls
 * sendSticker. That method decodes the drawable with Glide, bypassing the cache, and once the
 * bitmap is ready builds the message and hands it to the listener.
 */
package com.evroren.lib.ui.chat.control.box.views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.View;

import com.blankj.utilcode.util.EncodeUtils;
import com.evroren.lib.utils.ImageUtils;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.evroren.lib.model.chat.Message;
import com.evroren.lib.model.chat.MessageMetadata;
import com.evroren.lib.ui.chat.common.IOnSendActions;
import com.evroren.lib.ui.chat.util.type.AppMessageType;
import com.evroren.lib.utils.image.GlideApp;
import com.velrotor.ui.VelrotorApplication;
import com.velrotor.ui.R;

import java.util.Date;

public class ChatStickersFragment extends BottomSheetDialogFragment {


    private static IOnSendActions onSendActions;

    public static ChatStickersFragment newInstance(@Nullable IOnSendActions onSendActions) {
        ChatStickersFragment.onSendActions = onSendActions;
        return new ChatStickersFragment();
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View rootView = View.inflate(getContext(), R.layout.fragment_stickers_attachment, null);
        // Each view id is paired with the drawable of the same number. Adding a sticker needs both
        // a view in the layout and a listener here.
        rootView.findViewById(R.id.stick_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // The static field is read at tap time and passed on, so the value captured here
                // is the one the Glide callback later uses.
                sendSticker(onSendActions, R.drawable.stick_1);
            }
        });
        rootView.findViewById(R.id.stick_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                sendSticker(onSendActions, R.drawable.stick_2);
            }
        });
        rootView.findViewById(R.id.stick_3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                sendSticker(onSendActions, R.drawable.stick_3);
            }
        });
        rootView.findViewById(R.id.stick_4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                sendSticker(onSendActions, R.drawable.stick_4);
            }
        });
        rootView.findViewById(R.id.stick_5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                sendSticker(onSendActions, R.drawable.stick_5);
            }
        });
        rootView.findViewById(R.id.stick_6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                sendSticker(onSendActions, R.drawable.stick_6);
            }
        });
        dialog.setContentView(rootView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared unless the sheet is rebuilt for a configuration change, so the chat screen is
        // not kept after it closes.
        if (!requireActivity().isChangingConfigurations()) {
            onSendActions = null;
        }
    }

    /**
     * Works asynchronously: the method returns at once and the message is only built in
     * onResourceReady. If the load never completes, nothing is sent and the listener is not told.
     */
    private void sendSticker(IOnSendActions onSendActions, int resource) {
        // Glide is bound to the application's current activity, not to this fragment, which has
        // already been dismissed. Memory and disk caching are off, so each tap decodes the
        // drawable again. RGB_565 uses two bytes per pixel instead of four.
        GlideApp.with(VelrotorApplication.getActivity())
                .asBitmap()
                .load(resource)
                .format(DecodeFormat.PREFER_RGB_565)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        Message mMessage = new Message();
                        // Typed as a photo; what marks it as a sticker here is the local resource
                        // id in the metadata and the onSendSticker call.
                        mMessage.setType(AppMessageType.MESSAGE_PHOTO.getType());
                        mMessage.setCreatedAt(new Date());
                        MessageMetadata messageMetadata = new MessageMetadata();
                        messageMetadata.setExtension("png");
                        // The bitmap is re-encoded as PNG, matching the extension above, and
                        // carried inline as a base64 string about four thirds the size of the PNG
                        // bytes.
                        messageMetadata.setFile(EncodeUtils.base64Encode2String(ImageUtils.bitmap2Bytes(bitmap, Bitmap.CompressFormat.PNG)));
                        messageMetadata.setLocalRes(resource);
                        messageMetadata.setHeight(bitmap.getHeight());
                        messageMetadata.setWidth(bitmap.getWidth());
                        mMessage.setMetadata(messageMetadata);
                        // The parameter shadows the static field, so clearing the field in
                        // onDestroy does not stop this send.
                        if (onSendActions != null)
                            onSendActions.onSendSticker(mMessage);
                    }
                });
    }

}
