/*
 * Feeds NotificationsGcmListenerService with intents shaped like GCM pushes while Dana is signed
 * in and matched with Sam. It then reads the posted notifications through Robolectric's
 * NotificationManager shadow. Each test starts the main screen first, and one also opens the chat
 * with Sam, so the service sees the app in that state. The cases cover the device token being
 * registered, a notification with the message text, two senders in quick succession, no
 * notification into the open chat, and a new_match push opening MatchActivity.
 */
package com.evroren.lib.services.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.evroren.lib.model.match.MatchUser;
import com.evroren.lib.ui.MainVelroTorActivity;
import com.evroren.lib.ui.MatchActivity;
import com.evroren.lib.ui.SignedIn;
import com.evroren.lib.ui.chat.ChatScreen;
import com.google.android.gms.iid.InstanceID;
import com.velrotor.stubs.VelrotorServer;
import com.velrotor.ui.AppDriver;
import com.velrotor.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NotificationsGcmListenerServiceTest {

    /**
     * JUnit makes a new instance for each test, so every test gets its own driver.
     */
    private final AppDriver driver = new AppDriver();

    /** Delivers a new_message push from Sam, as GCM hands it to the service. */
    private static void pushFrom(String samId, String matchId) {
        push("new_message", samId, matchId);
    }

    private static void push(String type, String samId, String matchId) {
        // Every push carries the text "Sam: see you at 5:30". The tests expect the title "Sam" and
        // the text "see you at 5:30", that is, without the "Sam: " prefix.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), NotificationsGcmListenerService.class)
                .putExtra("from", "000000000000").putExtra("type", type).putExtra("user_id", samId)
                .putExtra("match_id", matchId).putExtra("message", "Sam: see you at 5:30");
        // startCommand calls the service's start handling directly with flags 0 and start id 1, so
        // any notification is posted by the time this returns.
        Robolectric.buildService(NotificationsGcmListenerService.class, push).create().startCommand(0, 1);
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Gives every notification posted in this test's application so far, in posting order.
        return shadowOf(manager).getAllNotifications();
    }

    /** Sam, who has a match with the signed-in user; gives Sam's id and the match id. */
    private static String[] matchWithSam(SignedIn dana) {
        // Each call creates a new user named Sam, so two calls give two senders with different ids
        // and different matches.
        Map<String, Object> sam = new HashMap<>();
        sam.put("displayName", "Sam");
        sam.put("gender", "male");
        sam.put("birthday", "03/02/1992");
        String samId = VelrotorServer.createUser(sam).id;
        VelrotorServer.decide(samId, dana.account.id, true);
        // Sam likes Dana first, so Dana's like makes the match and returns its id; element 0 is
        // Sam's id and element 1 is the match id.
        return new String[]{samId, VelrotorServer.decide(dana.account.id, samId, true)};
    }

    /**
     * The main screen registers this device's push token with the server, and a new_message
     * push while the sender's chat is closed makes a notification with the whole text.
     */
    @Test
    public void deviceIsRegisteredAndPushNotifies() throws Exception {
        SignedIn dana = SignedIn.user();
        String[] sam = matchWithSam(dana);
        MainVelroTorActivity main = driver.start(MainVelroTorActivity.class, new Intent());

        // Asks InstanceID for the same token the app registers, then waits until the main screen
        // stores it under registered_device_token, which the test takes as proof that registration
        // finished.
        String token = InstanceID.getInstance(main).getToken(main.getString(R.string.google_project_id), "GCM", null);
        assertTrue(SignedIn.waitUntil(() -> token.equals(main.getSharedPreferences("VelroTorGcmPrefs", Context.MODE_PRIVATE)
                .getString("registered_device_token", null))));

        pushFrom(sam[0], sam[1]);
        assertEquals(1, notifications().size());
        assertEquals("Sam", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("see you at 5:30", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    /** Pushes from two senders within the same second each keep their own notification. */
    @Test
    public void pushesFromTwoSendersInOneSecondBothNotify() throws Exception {
        SignedIn dana = SignedIn.user();
        String[] sam = matchWithSam(dana);
        String[] otherSam = matchWithSam(dana);
        driver.start(MainVelroTorActivity.class, new Intent());

        // Both pushes arrive back to back; a count of two means the second notification did not
        // replace the first.
        pushFrom(sam[0], sam[1]);
        pushFrom(otherSam[0], otherSam[1]);
        assertEquals(2, notifications().size());
    }

    /** The same push while the chat with Sam is open makes no notification. */
    @Test
    public void pushIntoTheOpenChatDoesNotNotify() throws Exception {
        SignedIn dana = SignedIn.user();
        String[] sam = matchWithSam(dana);
        MainVelroTorActivity main = driver.start(MainVelroTorActivity.class, new Intent());
        // Built by hand with the ids and name that openScreen needs; the intent it starts is then
        // driven to a running ChatScreen, so the chat with Sam is open.
        MatchUser chat = new MatchUser();
        chat.setUserId(sam[0]);
        chat.setMatchId(sam[1]);
        chat.setUserDisplayName("Sam");
        ChatScreen.openScreen(main, chat, false);
        driver.start(ChatScreen.class, SignedIn.nextStarted());

        pushFrom(sam[0], sam[1]);
        // The push names the open chat's sender and match, so nothing is posted.
        assertEquals(0, notifications().size());
    }

    /** A new_match push in the foreground opens the match screen for Sam instead of notifying. */
    @Test
    public void newMatchOpensTheMatchScreen() throws Exception {
        SignedIn dana = SignedIn.user();
        String[] sam = matchWithSam(dana);
        driver.start(MainVelroTorActivity.class, new Intent());

        push("new_match", sam[0], sam[1]);
        Intent match = SignedIn.nextStarted();
        assertEquals(MatchActivity.class.getName(), match.getComponent().getClassName());
        // The match id must appear in the extra, which shows the screen was opened for this match.
        assertTrue(match.getStringExtra("EXTRA_MATCH_USER").contains(sam[1]));
        assertEquals(0, notifications().size());
    }
}
