/*
 * Shows a bottom sheet of chat attachment choices and routes each tap to the matching action.
 * newInstance stores the send listener and matched user in static fields rather than in the
 * instance, so every sheet reads whatever the latest newInstance call stored, and onDestroy clears
 * them. setupDialog inflates the layout, wires one click listener per option and sets the view as
 * the dialog content. Each listener dismisses the sheet before starting its action.
 */
package com.evroren.lib.ui.chat.control.box.views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.View;

import com.evroren.lib.model.match.MatchUser;
import com.evroren.lib.ui.ChatSendGif;
import com.evroren.lib.ui.ChatSendLocation;
import com.evroren.lib.ui.ChatSendSong;
import com.evroren.lib.ui.chat.common.IOnSendActions;
import com.evroren.lib.ui.chat.control.box.actions.ChatAttachmentsActions;
import com.velrotor.ui.R;

import java.util.Objects;

public class ChatAttachmentFragment extends BottomSheetDialogFragment {


    /**
     * Shared by all instances, so a second newInstance call replaces the values seen by a sheet
     * that is already open. Either may be null, and the screens opened below receive them as they
     * are.
     */
    private static IOnSendActions onSendActions;
    private static MatchUser matchUser;

    public static ChatAttachmentFragment newInstance(@Nullable IOnSendActions onSendActions, @Nullable MatchUser matchUser) {
        ChatAttachmentFragment.onSendActions = onSendActions;
        ChatAttachmentFragment.matchUser = matchUser;
        return new ChatAttachmentFragment();
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // Inflated with no parent because the dialog, not a view group, takes the view at the end
        // of setupDialog.
        View rootView = View.inflate(getContext(), R.layout.fragment_chat_attachment, null);
        // Library, camera and video only need the activity, while location, gif and song also take
        // the user and the listener.
        rootView.findViewById(R.id.attachment_library).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                ChatAttachmentsActions.pickImage(getActivity());
            }
        });
        rootView.findViewById(R.id.attachment_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                ChatAttachmentsActions.takeImage(getActivity());
            }
        });
        rootView.findViewById(R.id.attachment_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                ChatAttachmentsActions.takeVideo(getActivity());
            }
        });
        rootView.findViewById(R.id.attachment_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                ChatSendLocation.openScreen(getActivity(), matchUser, onSendActions);
            }
        });
        rootView.findViewById(R.id.attachment_stickers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // Hands the same listener to the stickers sheet, which keeps it in its own static
                // field. requireNonNull throws if the fragment has no activity at this point.
                ChatStickersFragment.newInstance(onSendActions).show(
                        Objects.requireNonNull(getActivity()).getSupportFragmentManager(),
                        ChatStickersFragment.class.getSimpleName());
            }
        });
        rootView.findViewById(R.id.attachment_gif).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                ChatSendGif.openScreen(getActivity(), matchUser,onSendActions);
            }
        });
        rootView.findViewById(R.id.attachment_spotify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                ChatSendSong.openScreen(getActivity(), matchUser, onSendActions);
            }
        });

        // Until this runs the dialog has no content; the listeners above are bound to views inside
        // rootView.
        dialog.setContentView(rootView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared unless the sheet is rebuilt for a configuration change, so the chat screen is
        // not kept after it closes.
        if (!requireActivity().isChangingConfigurations()) {
            onSendActions = null;
            matchUser = null;
        }
    }

}
