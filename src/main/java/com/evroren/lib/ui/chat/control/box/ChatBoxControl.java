/*
 * Drives the chat input bar of a host activity. It looks up the bar's views by id, wires their
 * click listeners, and switches between two button sets depending on whether the soft keyboard is
 * open and whether a voice note is waiting to be sent. A voice note flows through several steps:
 * the record button opens ChatRecordFragment with this object as its IOnRecordDone, onRecordDone
 * locks the text input and shows the visualizer with the send button, and send then hands the temp
 * audio file to IOnSendActions before restoring the record state. The temp audio file from
 * AppConfig is the state they share, and it is deleted on construction, before each new recording
 * and on clear.
 */
package com.evroren.lib.ui.chat.control.box;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.evroren.lib.utils.FileUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.evroren.lib.model.match.MatchUser;
import com.evroren.lib.ui.ChatSendGif;
import com.evroren.lib.ui.chat.common.IOnRecordDone;
import com.evroren.lib.ui.chat.common.IOnSendActions;
import com.evroren.lib.ui.chat.control.box.actions.ChatAttachmentsActions;
import com.evroren.lib.ui.chat.control.box.views.ChatAttachmentFragment;
import com.evroren.lib.ui.chat.control.box.views.ChatRecordFragment;
import com.evroren.lib.utils.connection.AppConnection;
import com.velrotor.ui.AppConfig;
import com.velrotor.ui.R;

import java.util.Objects;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

public class ChatBoxControl implements IOnRecordDone {

    // --- Interface Actions
    private IOnSendActions onSendActions;

    // --- Activity
    private Activity activity;
    /**
     * Passed on unchanged to the attachment fragment and the GIF screen.
     */
    private MatchUser matchUser;

    // Actions
    private View chatMoreAction;
    private View chatAttachAction;
    private View chatCameraAction;
    private View chatGifAction;
    private View chatSendAction;
    private View chatRecordAction;

    // Visualizer
    private View chatAudioVisualizerContainer;
    private View chatAudioVisualizerClear;
    private AppCompatTextView chatAudioVisualizerDuration;

    // Text Input
    private AppCompatEditText chatInput;

    /**
     * If the activity or the send callbacks are null, the constructor returns before any view
     * lookup, so every field stays null, no listener is wired and the object does nothing.
     */
    public ChatBoxControl(@Nullable Activity activity, @Nullable MatchUser matchUser, @Nullable IOnSendActions onSendActions) {
        if (activity == null || onSendActions == null) {
            return;
        }

        this.activity = activity;
        this.matchUser = matchUser;
        this.onSendActions = onSendActions;

        // findViewById returns null for any id missing from the layout, which is why each add*
        // method and show/hide helper checks its view for null.
        this.chatMoreAction = activity.findViewById(R.id.chat_more_action);
        this.chatAttachAction = activity.findViewById(R.id.chat_attach_action);
        this.chatCameraAction = activity.findViewById(R.id.chat_camera_action);
        this.chatGifAction = activity.findViewById(R.id.chat_gif_action);
        this.chatSendAction = activity.findViewById(R.id.chat_send_action);
        this.chatRecordAction = activity.findViewById(R.id.chat_record_action);

        this.chatAudioVisualizerContainer = activity.findViewById(R.id.chat_audio_visualizer_container);
        this.chatAudioVisualizerClear = activity.findViewById(R.id.chat_audio_visualizer_clear);
        this.chatAudioVisualizerDuration = activity.findViewById(R.id.chat_audio_visualizer_duration);

        this.chatInput = activity.findViewById(R.id.chat_input);

        // Each add* step reads the view fields, so the lookups above must come first.
        this.addKeyBoardListener();
        this.addChatMoreAction();
        this.addChatAttachAction();
        this.addChatCameraAction();
        this.addChatGifAction();
        this.addChatRecordAction();
        this.addClearAudioVisualizer();
        this.addSendAction();
        this.inputEnable();

        // Removes any audio file left from an earlier session, because the send path treats an
        // existing temp file as a pending voice note.
        FileUtils.deleteFile(AppConfig.getTempAudioFile());
    }

    /**
     * With the keyboard open, the bar shows only the more and send buttons. With it closed, the
     * bar shows the attach, camera, GIF and record buttons instead.
     */
    private void addKeyBoardListener() {
        KeyboardVisibilityEvent.registerEventListener(this.activity, new KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                if (isOpen) {
                    hideObject(chatAttachAction);
                    hideObject(chatCameraAction);
                    hideObject(chatGifAction);
                    hideObject(chatRecordAction);
                    showObject(chatMoreAction);
                    showObject(chatSendAction);
                }
                else {
                    showObject(chatAttachAction);
                    showObject(chatCameraAction);
                    showObject(chatGifAction);
                    showObject(chatRecordAction);
                    hideObject(chatMoreAction);
                    hideObject(chatSendAction);

                    // When a voice note is pending, send takes the place of record so the note can
                    // still be sent after the keyboard closes.
                    if (chatAudioVisualizerContainer.getVisibility() == View.VISIBLE) {
                        showObject(chatSendAction);
                        hideObject(chatRecordAction);
                    }
                }
            }
        });
    }

    /**
     * The audioPath argument is not kept; send later reads the path again from
     * AppConfig.getTempAudioFile(). Clearing and disabling the input keeps the text empty, so a
     * tap on send reaches the audio branch.
     */
    @Override
    public void onRecordDone(String audioPath, String audioDuration) {
        inputDisable();

        this.chatAudioVisualizerDuration.setText(audioDuration);

        showObject(chatSendAction);
        showObject(chatAudioVisualizerContainer);
        hideObject(chatRecordAction);
    }

    /**
     * Hiding the keyboard fires the visibility listener's closed branch, which brings the
     * attachment buttons back.
     */
    private void addChatMoreAction() {
        if (this.chatMoreAction == null ||
                this.activity == null) {
            return;
        }

        this.chatMoreAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    KeyboardUtils.hideSoftInput(activity);
                }
            }
        });
    }

    private void addChatAttachAction() {
        if (this.chatAttachAction == null ||
                this.activity == null) {
            return;
        }

        chatAttachAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity must be a FragmentActivity to obtain a fragment manager; any other
                // Activity makes this cast throw ClassCastException.
                ChatAttachmentFragment.newInstance(onSendActions, matchUser)
                        .show(Objects.requireNonNull(((FragmentActivity) activity)).getSupportFragmentManager(), ChatAttachmentFragment.class.getSimpleName());
            }
        });
    }

    private void addChatCameraAction() {
        if (this.chatCameraAction == null ||
                this.activity == null) {
            return;
        }

        chatCameraAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a new full-screen dialog on every tap, with four options. Each option
                // dismisses the dialog before starting its action, and each action starts its
                // activity for result on this same activity.
                Dialog dialog = new Dialog(activity, R.style.CustomFullScreenDialog);
                dialog.setContentView(R.layout.chat_camera_action_view);
                Objects.requireNonNull(dialog.getWindow()).setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

                // Photo Library
                dialog.findViewById(R.id.action_photo_library).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        ChatAttachmentsActions.pickImage(activity);
                    }
                });

                // Take Photo
                dialog.findViewById(R.id.action_take_photo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        ChatAttachmentsActions.takeImage(activity);
                    }
                });

                // Take Video
                dialog.findViewById(R.id.action_record_video).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        ChatAttachmentsActions.takeVideo(activity);
                    }
                });

                // Cancel
                dialog.findViewById(R.id.action_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
                // Not cancelable, so neither back nor an outside touch closes the sheet; only its
                // four buttons dismiss it.
                dialog.setCancelable(false);
                // Pins the sheet to the bottom of the screen after it is shown.
                dialog.getWindow().setGravity(Gravity.BOTTOM);
            }
        });
    }

    private void addChatGifAction() {
        if (this.chatGifAction == null ||
                this.activity == null) {
            return;
        }

        this.chatGifAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatSendGif.openScreen(activity, matchUser, onSendActions);
            }
        });
    }

    /**
     * Unlike the other add* methods this one does not check activity, but the constructor never
     * reaches it with a null activity.
     */
    private void addChatRecordAction() {
        if (this.chatRecordAction == null) {
            return;
        }

        this.chatRecordAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatRecordFragment chatRecordFragment = new ChatRecordFragment(ChatBoxControl.this);
                chatRecordFragment.show(Objects.requireNonNull(((FragmentActivity) activity)).getSupportFragmentManager(), ChatRecordFragment.class.getSimpleName());
                // Deletes the previous temp file once the recorder is on screen, so the new
                // recording starts from an empty path.
                FileUtils.deleteFile(AppConfig.getTempAudioFile());
            }
        });
    }

    /**
     * Discards a pending voice note. It restores the record state and re-enables the input, and
     * deleting the file makes the send branch's existence check fail.
     */
    private void addClearAudioVisualizer() {
        if (chatAudioVisualizerClear == null ||
                this.activity == null) {
            return;
        }

        chatAudioVisualizerClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideObject(chatAudioVisualizerContainer);
                hideObject(chatSendAction);
                showObject(chatRecordAction);
                inputEnable();

                FileUtils.deleteFile(AppConfig.getTempAudioFile());
            }
        });
    }

    private void addSendAction() {
        if (this.chatSendAction == null) {
            return;
        }

        this.chatSendAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no connection reported, a tap does nothing and keeps both the typed text
                // and any pending voice note.
                if (!AppConnection.hasConnection(false)) {
                    return;
                }

                // Send text
                if (!TextUtils.isEmpty(chatInput.getText().toString().trim())) {
                    if (onSendActions != null) {
                        onSendActions.onSendText(chatInput.getText().toString().trim());
                    }

                    if (chatInput != null) {
                        chatInput.getText().clear();
                    }
                }
                // Send audio
                else if (chatAudioVisualizerContainer != null
                        && chatAudioVisualizerContainer.getVisibility() == View.VISIBLE
                        && FileUtils.isFileExists(AppConfig.getTempAudioFile())) {
                    if (onSendActions != null) {
                        onSendActions.onSendAudio(AppConfig.getTempAudioFile().getAbsolutePath());
                    }

                    // After sending, the bar returns to the record state. The file is not deleted
                    // here, but the next recording deletes it.
                    hideObject(chatAudioVisualizerContainer);
                    hideObject(chatSendAction);
                    showObject(chatRecordAction);
                    inputEnable();
                }
            }
        });
    }

    /**
     * Hiding the keyboard triggers the closed-keyboard layout. With the visualizer visible, that
     * layout shows send instead of record.
     */
    private void inputDisable() {
        if (this.chatInput != null) {
            this.chatInput.getText().clear();
            this.chatInput.clearFocus();
            this.chatInput.setEnabled(false);
        }

        KeyboardUtils.hideSoftInput(this.activity);
    }

    /**
     * Also clears the text, so anything typed is lost. The keyboard is not opened.
     */
    private void inputEnable() {
        if (this.chatInput != null) {
            this.chatInput.getText().clear();
            this.chatInput.setEnabled(true);
        }
    }

    /**
     * Null views are ignored, which lets every caller pass views that may be missing from the
     * layout.
     */
    private void showObject(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * GONE also takes the view out of layout, so the remaining buttons close the gap.
     */
    private void hideObject(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Exposes the text field to the host; this is null when the constructor returned early.
     */
    public AppCompatEditText getChatInput() {
        return chatInput;
    }
}
