/*
 * Bottom sheet that hosts audio recording and forwards the finished recording to the listener
 * given at construction.
 */
package com.evroren.lib.ui.chat.control.box.views;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.View;
import android.widget.ProgressBar;

import com.evroren.lib.ui.chat.common.IOnRecordDone;
import com.evroren.lib.ui.chat.control.box.actions.ChatAudioActions;
import com.velrotor.ui.R;

@SuppressLint("ValidFragment")
public class ChatRecordFragment extends BottomSheetDialogFragment implements IOnRecordDone {


    /**
     * Set only by the one-argument constructor. If the system recreates the fragment through the
     * no-argument one, this stays null and results are dropped.
     */
    private IOnRecordDone iOnRecordDone;

    public ChatRecordFragment() {
    }

    @SuppressLint("ValidFragment")
    public ChatRecordFragment(IOnRecordDone iOnRecordDone) {
        this.iOnRecordDone = iOnRecordDone;
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View rootView = View.inflate(getContext(), R.layout.fragment_chat_record, null);
        // The fragment is passed as both the first and third argument; as an IOnRecordDone it
        // relays finished recordings through onRecordDone.
        new ChatAudioActions(this, (ProgressBar) rootView.findViewById(R.id.chat_record_progress), this);
        dialog.setContentView(rootView);
    }

    @Override
    public void onRecordDone(String file, String meta) {
        if (iOnRecordDone != null)
            iOnRecordDone.onRecordDone(file, meta);
    }

}
