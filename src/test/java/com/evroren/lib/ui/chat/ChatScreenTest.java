/*
 * Checks opening a conversation and sending text in it against the test server. Each test gets
 * fresh accounts and a match from ChatTestSupport. Messages or drafts are placed before the chat
 * opens. After a send, the test waits for the server replies and compares the rows on screen with
 * what the server holds. The cases cover loading with a draft, blank and padded text, a send the
 * server refuses, and a paid match.
 */
package com.evroren.lib.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.chat.UnSendMessage;
import com.google.gson.JsonArray;
import com.velrotor.stubs.VelrotorServer;
import com.velrotor.ui.AppDriver;
import com.velrotor.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Open a conversation and send text (normal and paid). */
@RunWith(RobolectricTestRunner.class)
public class ChatScreenTest {

    private ChatTestSupport s;

    @Before
    public void setUp() {
        s = new ChatTestSupport();
    }

    @Test
    public void openLoadsTheMessagesAndRestoresTheDraft() {
        // Posted by the other user before the chat opens, so it must be the one row loaded.
        VelrotorServer.postMessage(s.other.id, s.matchId, "Shalom from Avi");
        // A draft stored for this match in SettingManager is put back into the input when the chat
        // opens.
        SettingManager.getInstance().setUnSendMessage(s.matchId, new UnSendMessage(s.matchId, "half a thought"));

        ChatScreen chat = s.openChat();

        assertEquals(1, ChatTestSupport.rows(chat));
        assertTrue(AppDriver.texts(chat).contains("Shalom from Avi"));
        assertEquals("half a thought", ((EditText) chat.findViewById(R.id.chat_input)).getText().toString());
    }

    @Test
    public void sentTextReplacesItsPendingRowAndBlankTextIsRefused() {
        ChatScreen chat = s.openChat();
        EditText input = chat.findViewById(R.id.chat_input);

        // Whitespace-only text is refused before any row is added.
        input.setText("   ");
        chat.findViewById(R.id.chat_send_action).performClick();
        assertEquals(0, ChatTestSupport.rows(chat));

        // Leading and trailing spaces are trimmed, and the server stores the text without them.
        input.setText("  Hello Avi ");
        chat.findViewById(R.id.chat_send_action).performClick();
        // The pending row appears at once. After the replies the sent message replaces it, so the
        // count stays at 1 rather than becoming 2.
        assertEquals(1, ChatTestSupport.rows(chat));
        s.waitForReplies(chat, 2);

        assertEquals(1, ChatTestSupport.rows(chat));
        JsonArray onServer = s.messages().getAsJsonArray();
        assertEquals(1, onServer.size());
        assertEquals("Hello Avi", onServer.get(0).getAsJsonObject().get("text").getAsString());
        assertTrue(AppDriver.texts(chat).contains("Hello Avi"));
    }

    @Test
    public void aRefusedSendDropsThePendingRowAndShowsTheServersError() {
        ChatScreen chat = s.openChat();
        // The other user blocks this one first, so the match is already gone on the server when
        // the send arrives.
        ChatTestSupport.call("POST", "/user/" + s.me.id + "/block", s.other.token);

        ((EditText) chat.findViewById(R.id.chat_input)).setText("Are you there?");
        chat.findViewById(R.id.chat_send_action).performClick();
        s.waitForReplies(chat, 2);

        // The refused send removes its pending row, and the server's error text is shown.
        assertEquals(0, ChatTestSupport.rows(chat));
        assertTrue(AppDriver.texts(chat).contains("Match not found"));
    }

    @Test
    public void aPaidChatLoadsAndSendsPaidMessages() {
        VelrotorServer.Account eli = VelrotorServer.createUser(ChatTestSupport.profile("Eli", "male", "female"));
        VelrotorServer.setPaidForTests(true);
        // The server's paid flag is set and a token product is bought before the paid message goes
        // out.
        ChatTestSupport.call("POST", "/users/me/paid_matches_tokens", s.me.token, "{\"product_id\":\"shaloms_5\"}");
        // The paid message creates a paid match, and its id is what the chat is opened with.
        String paid = ChatTestSupport.call("POST", "/v2/paid_message", s.me.token, "{\"user_id\":\"" + eli.id
                + "\",\"text\":\"Shalom Eli\"}").getAsJsonObject().getAsJsonObject("payload").get("match_id").getAsString();

        ChatScreen chat = s.openChat(paid);
        assertEquals(1, ChatTestSupport.rows(chat));
        ((EditText) chat.findViewById(R.id.chat_input)).setText("Coffee on Friday?");
        chat.findViewById(R.id.chat_send_action).performClick();
        s.waitForReplies(chat, 2);

        // The chat opens with the first paid message and gains the one just sent.
        assertEquals(2, ChatTestSupport.rows(chat));
        JsonArray onServer = s.get("/v2/paid_match/" + paid + "/messages").getAsJsonObject().getAsJsonArray("payload");
        // The paid match list puts the newest message first, so index 0 is the message just sent.
        assertEquals("Coffee on Friday?", onServer.get(0).getAsJsonObject().get("text").getAsString());
    }
}
