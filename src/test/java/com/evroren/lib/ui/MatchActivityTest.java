/*
 * Builds a mutual crush between Avi and Dana on the server, then opens the match screen as a push
 * would, with a MatchUser that holds only ids. The test checks its three buttons. Send message
 * starts ChatScreen and stores the match as the current crush. The picture starts SwipeUserInfo
 * for Dana. Back to scroll returns to the main screen with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.evroren.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.match.MatchUser;
import com.evroren.lib.ui.chat.ChatScreen;
import com.velrotor.stubs.VelrotorServer;
import com.velrotor.ui.AppDriver;
import com.velrotor.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The match screen and its three ways out. */
@RunWith(RobolectricTestRunner.class)
public class MatchActivityTest {

    @Test
    public void showsTheMatchAndLeadsToChatProfileAndFeed() throws Exception {
        SignedIn me = FeedSession.signIn("Avi", "male");
        VelrotorServer.Account dana = FeedSession.user("Dana", "female");
        VelrotorServer.decide(dana.id, me.account.id, true);
        // The second decide completes the mutual like, and its return value serves as the match id
        // the screen must carry into the chat.
        String matchId = VelrotorServer.decide(me.account.id, dana.id, true);
        MatchUser match = new MatchUser();
        match.setUserId(dana.id);
        match.setMatchId(matchId);
        // The name is left empty, so the "Dana" in the expected text can only have come from the
        // screen's own lookup.
        match.setUserDisplayName("");
        AppDriver driver = new AppDriver();

        // As a new-match push opens it: the other user's name and picture come from GET /users/{id}.
        MatchActivity.openScreen(RuntimeEnvironment.getApplication(), match, true, false);
        MatchActivity screen = driver.waitFor(MatchActivity.class);
        // The test polls with until because the name arrives asynchronously after the screen
        // starts.
        assertTrue(driver.until(() -> AppDriver.texts(screen).contains("You and Dana have a crush on each other!")));

        screen.findViewById(R.id.activity_mazeltov_send_message_button).performClick();
        // getNextStartedActivity takes each intent off the queue, so each of the three checks sees
        // only its own button's intent.
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChatScreen.class.getName(), chat.getComponent().getClassName());
        assertEquals(matchId, SettingManager.getInstance().getCurrentCrushUser().getMatchId());

        screen.findViewById(R.id.activity_mazeltov_crushes_crush_imageview).performClick();
        Intent profile = shadowOf(screen).getNextStartedActivity();
        assertEquals(SwipeUserInfo.class.getName(), profile.getComponent().getClassName());
        assertEquals(dana.id, profile.getStringExtra("user_id"));

        screen.findViewById(R.id.activity_mazeltov_back_to_scroll_button).performClick();
        Intent feed = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainVelroTorActivity.class.getName(), feed.getComponent().getClassName());
        assertTrue((feed.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
