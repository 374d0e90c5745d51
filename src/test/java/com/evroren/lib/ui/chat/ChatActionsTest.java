/*
 * Checks the chat's options against the test server: blocking, reporting and uncrushing the other
 * user. ChatTestSupport creates the two users and their match and opens the chat before each test.
 * The inbox helper reads the match list through the app's own MatchesRequest on the chat's spice
 * manager, so the check sees what the inbox would. Each action goes through its confirmation
 * dialog and response text, and is then checked in the inbox or on the server.
 */
package com.evroren.lib.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.evroren.lib.model.match.MatchUser;
import com.evroren.lib.model.user.CrushResponse;
import com.evroren.lib.net.MatchesRequest;
import com.evroren.lib.ui.MainVelroTorActivity;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.velrotor.ui.AppDriver;
import com.velrotor.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Block, report and uncrush from a chat. */
@RunWith(RobolectricTestRunner.class)
public class ChatActionsTest {

    /**
     * Both are fresh for each test: the support object with the accounts and the match, and the
     * chat it opened.
     */
    private ChatTestSupport s;
    private ChatScreen chat;

    @Before
    public void setUp() {
        s = new ChatTestSupport();
        chat = s.openChat();
    }

    /** The match ids the inbox gets, through the inbox's own request. */
    private List<String> inbox() {
        // On success the listener adds each match id and then the marker "done"; on failure it
        // adds only "failed".
        final List<String> ids = new ArrayList<>();
        // Asks for the first 20 matches, so a match past that page would not be seen.
        chat.getSpiceManager().execute(new MatchesRequest(0, 20, chat), new RequestListener<CrushResponse>() {
            @Override public void onRequestFailure(SpiceException e) {
                ids.add("failed");
            }

            @Override public void onRequestSuccess(CrushResponse response) {
                for (MatchUser m : response.getPayload()) {
                    ids.add(m.getMatchId());
                }
                ids.add("done");
            }
        });
        // The request runs off the test thread, so the main loop is driven until a marker arrives;
        // the assert then fails the test if that marker was "failed".
        AppDriver.idleUntil(() -> ids.contains("done") || ids.contains("failed"));
        assertTrue(ids.contains("done"));
        return ids;
    }

    @Test
    public void blockedUserIsGoneFromTheInbox() {
        // The match must be in the inbox first, or its absence afterwards would prove nothing.
        assertTrue(inbox().contains(s.matchId));

        chat.findViewById(R.id.toolbar_options).performClick();
        chat.findViewById(R.id.button_chat_block).performClick();
        ChatTestSupport.clickDialog(DialogInterface.BUTTON_POSITIVE);

        // Waits for the block response text, formatted with the other user's display name.
        assertTrue(AppDriver.idleUntil(() -> AppDriver.texts(chat).contains(String.format(chat.getString(R.string.BlockResponse), "Avi"))));
        assertTrue(!inbox().contains(s.matchId));
    }

    @Test
    public void reportIsConfirmedAndUncrushLeavesForTheMainScreen() {
        // Reporting opens a list dialog, and its first reason is picked.
        chat.findViewById(R.id.button_chat_report).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        AppDriver.idleUntil(() -> AppDriver.texts(chat).contains(String.format(chat.getString(R.string.ReportResponse), "Avi")));
        // The screen's texts are the assert message, so a failure shows what the screen did say.
        assertTrue(AppDriver.texts(chat).toString(), AppDriver.texts(chat).contains(String.format(chat.getString(R.string.ReportResponse), "Avi")));
        // Dismisses the report confirmation before the next action.
        ChatTestSupport.clickDialog(DialogInterface.BUTTON_POSITIVE);

        chat.findViewById(R.id.button_chat_uncrush).performClick();
        ChatTestSupport.clickDialog(DialogInterface.BUTTON_POSITIVE);
        AppDriver.idleUntil(chat::isFinishing);

        // Uncrushing finishes the chat and starts the main screen through the application.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainVelroTorActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(chat.isFinishing());
        // After the uncrush, the server's combined match list for this user is empty.
        assertEquals(0, s.get("/v2/user/" + s.me.id + "/matched_combined").getAsJsonObject().getAsJsonArray("payload").size());
    }
}
