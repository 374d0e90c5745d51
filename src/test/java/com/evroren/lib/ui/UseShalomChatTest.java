/*
 * ChatTestSupport supplies the signed-in user, the driver and the server calls, and Eli is the
 * recipient. sendShalom starts UseShalomChat with Eli's id, name and gender, sends the text and
 * waits for the answer dialog. Without paid tokens, the server's refusal is shown and no paid
 * match appears. After tokens are bought, the shalom opens exactly one paid match whose last text
 * is the message.
 */
package com.evroren.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.evroren.lib.ui.chat.ChatTestSupport;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.velrotor.stubs.VelrotorServer;
import com.velrotor.ui.AppDriver;
import com.velrotor.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Paid shalom message: UseShalomChat started by its intent, POST /v2/paid_message. */
@RunWith(RobolectricTestRunner.class)
public class UseShalomChatTest {

    private ChatTestSupport s;
    private VelrotorServer.Account eli;

    @Before
    public void setUp() {
        s = new ChatTestSupport();
        eli = VelrotorServer.createUser(ChatTestSupport.profile("Eli", "male", "female"));
    }

    private UseShalomChat sendShalom(String text) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UseShalomChat.class);
        intent.putExtra("user_id", eli.id);
        intent.putExtra("user_first_name", "Eli");
        intent.putExtra("user_gender", "male");
        UseShalomChat screen = s.driver.start(UseShalomChat.class, intent);
        ((EditText) screen.findViewById(R.id.text_chat_text)).setText(text);
        screen.findViewById(R.id.button_chat_send).performClick();
        // the server's answer shows in a dialog
        s.driver.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return screen;
    }

    /** The paid matches of the signed-in user, as the inbox receives them. */
    private JsonArray paidMatches() {
        JsonArray paid = new JsonArray();
        // matched_combined returns paid and free matches together, so only entries whose is_paid
        // is 1 are kept.
        for (JsonElement m : s.get("/v2/user/" + s.me.id + "/matched_combined").getAsJsonObject().getAsJsonArray("payload")) {
            if (m.getAsJsonObject().get("is_paid").getAsInt() == 1) {
                paid.add(m);
            }
        }
        return paid;
    }

    @Test
    public void anUnpaidUserIsRefusedAsTheServerAnswers() {
        UseShalomChat screen = sendShalom("Shalom Eli");

        assertTrue(AppDriver.texts(screen).contains("You have no paid messages left"));
        // Zero paid matches shows that the refused send left nothing on the server.
        assertEquals(0, paidMatches().size());
    }

    @Test
    public void aPaidShalomOpensAPaidMatch() {
        // Paid mode is switched on before the purchase call, as SignedIn.bought does around its
        // own purchase.
        VelrotorServer.setPaidForTests(true);
        // Buys the shaloms_5 product with Avi's token, so the shalom below has a paid message to
        // use.
        ChatTestSupport.call("POST", "/users/me/paid_matches_tokens", s.me.token, "{\"product_id\":\"shaloms_5\"}");

        UseShalomChat screen = sendShalom("Shalom Eli");

        assertTrue(AppDriver.texts(screen).contains(screen.getString(R.string.ShalomSentTitle)));
        JsonArray matches = paidMatches();
        assertEquals(1, matches.size());
        // The paid match holds the typed text as its last message, which ties the match to this
        // send.
        assertEquals("Shalom Eli", matches.get(0).getAsJsonObject().get("last_text").getAsString());
    }
}
