package com.evroren.lib.services.pusher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.match.MatchUser;
import com.evroren.lib.model.user.CurrentUserResponse;
import com.evroren.lib.ui.chat.ChatScreen;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.PrivateChannel;
import com.pusher.client.channel.PrivateChannelEventListener;
import com.pusher.client.util.HttpAuthorizer;
import com.velrotor.stubs.PusherStandIn;
import com.velrotor.stubs.VelrotorServer;
import com.velrotor.ui.AppDriver;
import com.velrotor.ui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Two users of the stand-in server with a match. The app is signed in as Dana with her chat
 * open; Avi's device is a second Pusher connection, as his phone would hold.
 */
@RunWith(RobolectricTestRunner.class)
// Robolectric loads the chat's classes public, as ART lets EventBus call its private listener
public class PusherServicesTest {

    private final ObjectMapper json = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    /** What Avi's device receives, as "event data". */
    private final List<String> aviGets = Collections.synchronizedList(new ArrayList<>());
    private AppDriver driver;
    private VelrotorServer.Account dana;
    private VelrotorServer.Account avi;
    private String matchId;
    private String matchChannel;
    private Pusher aviDevice;
    private PrivateChannel aviMatch;
    private ChatScreen chat;

    /** Dana signed in on this device with her chat with Avi open; Avi's device on the match channel. */
    @Before
    public void openChat() throws Exception {
        AppDriver.startServers();
        VelrotorServer.reset();
        driver = new AppDriver();
        dana = VelrotorServer.createUser(profile("Dana", "female"));
        avi = VelrotorServer.createUser(profile("Avi", "male"));
        VelrotorServer.decide(dana.id, avi.id, true);
        matchId = VelrotorServer.decide(avi.id, dana.id, true);
        matchChannel = "private-user_" + matchId;

        // the sign-in screens store the session, then connect Pusher
        SettingManager.getInstance().setAccesToken(dana.token);
        SettingManager.getInstance().setCurrentUser(json.treeToValue(get(dana, "/users/me"), CurrentUserResponse.class).getPayload());
        connected(() -> PusherStandIn.subscribers("private-user_" + dana.id) == 1);
        aviDevice = connect(avi);
        aviMatch = aviDevice.subscribePrivate(matchChannel, aviListener(), "client-typing", "client-last-read");
        aviDevice.subscribePrivate("private-user_" + avi.id, aviListener(), "client-message");

        // the inbox opens the chat
        MatchUser match = json.treeToValue(get(dana, "/v2/user/" + dana.id + "/matched_combined").get("payload").get(0), MatchUser.class);
        ChatScreen.openScreen(AppDriver.build(Activity.class, null).setup().get(), match, false);
        chat = driver.waitFor(ChatScreen.class);
        waitUntil(() -> PusherStandIn.subscribers(matchChannel) == 2 && PusherStandIn.subscribers("private-user_" + avi.id) == 1
                && ((RecyclerView) chat.findViewById(R.id.recycler_view)).getAdapter() != null);
        // the chat sent its last-read on loading (or logged that its channel was not subscribed yet);
        // what follows comes from the tests' steps
        waitUntil(() -> aviGets.contains("client-last-read {\"match_id\":\"" + matchId + "\"}")
                || ShadowLog.getLogsForTag("velrotor").stream().anyMatch(log -> log.type == Log.ERROR && log.msg.contains("client-last-read")));
        aviGets.clear();
    }

    @After
    public void tearDown() {
        aviDevice.disconnect();
        PusherServices.getInstance().disconnectPusher();
    }

    @Test
    public void textsTypingAndLastReadReachTheOtherSide() {
        // Avi writes: Dana's open chat shows it, and her device tells Avi it was read
        VelrotorServer.postMessage(avi.id, matchId, "Shalom Dana");
        waitUntil(() -> AppDriver.texts(chat).contains("Shalom Dana"));
        waitUntil(() -> aviGets.contains("client-last-read {\"match_id\":\"" + matchId + "\"}"));

        // Dana types and sends through the chat box: Avi sees typing start and stop, and the text
        EditText input = chat.findViewById(R.id.chat_input);
        input.setText("Shalom Avi");
        waitUntil(() -> aviGets.contains("client-typing {\"typing\":1,\"match_id\":\"" + matchId + "\"}"));
        chat.findViewById(R.id.chat_send_action).performClick();
        waitUntil(() -> aviGets.contains("client-typing {\"typing\":0,\"match_id\":\"" + matchId + "\"}"));
        waitUntil(() -> aviGets.stream().anyMatch(e -> e.startsWith("client-message {")
                && e.contains("\"text\":\"Shalom Avi\"") && e.contains("\"user_id\":\"" + dana.id + "\"")));

        // Avi types: the typing row shows in Dana's chat, and goes when he stops
        aviMatch.trigger("client-typing", "{\"typing\":1,\"match_id\":\"" + matchId + "\"}");
        waitUntil(() -> AppDriver.texts(chat).contains("typing…"));
        aviMatch.trigger("client-typing", "{\"typing\":0,\"match_id\":\"" + matchId + "\"}");
        waitUntil(() -> !AppDriver.texts(chat).contains("typing…"));

        // Avi reads: Dana's own message gets its read mark
        waitUntil(() -> readMark(chat, "Shalom Avi") != null);
        assertEquals(View.INVISIBLE, readMark(chat, "Shalom Avi").getVisibility());
        aviMatch.trigger("client-last-read", "{\"match_id\":\"" + matchId + "\"}");
        waitUntil(() -> readMark(chat, "Shalom Avi").getVisibility() == View.VISIBLE);
    }

    /**
     * After a reconnection Dana's device subscribes again to her channel and to the open chat's,
     * and Avi's messages reach the chat.
     */
    @Test
    public void reconnectingSubscribesTheUserAndOpenMatchChannelsAgain() {
        PusherServices.getInstance().disconnectPusher();
        waitUntil(() -> PusherStandIn.subscribers(matchChannel) == 1);
        connected(() -> PusherStandIn.subscribers(matchChannel) == 2 && PusherStandIn.subscribers("private-user_" + dana.id) == 1);
        VelrotorServer.postMessage(avi.id, matchId, "Still there?");
        waitUntil(() -> AppDriver.texts(chat).contains("Still there?"));
    }

    private static Map<String, Object> profile(String name, String gender) {
        Map<String, Object> p = new HashMap<>();
        p.put("displayName", name);
        p.put("gender", gender);
        p.put("mWith", gender.equals("male") ? "female" : "male");
        p.put("birthday", "05/04/1994");
        p.put("howJew", "Modern Orthodox");
        return p;
    }

    private JsonNode get(VelrotorServer.Account user, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(NetworkConstants.BASE_URL + path).openConnection();
        c.setRequestProperty("Authorization", "Bearer " + user.token);
        return json.readTree(c.getInputStream());
    }

    /** Avi's phone: its own Pusher connection, authorised with his token. */
    private static Pusher connect(VelrotorServer.Account user) {
        HttpAuthorizer authorizer = new HttpAuthorizer(NetworkConstants.PUSHER_AUTH_ENDPOINT);
        authorizer.setHeaders(Collections.singletonMap("Authorization", "Bearer " + user.token));
        Pusher pusher = new Pusher(NetworkConstants.PUSHER_API_KEY, new PusherOptions().setHost(NetworkConstants.PUSHER_HOST)
                .setWssPort(NetworkConstants.PUSHER_PORT).setEncrypted(true).setAuthorizer(authorizer));
        pusher.connect();
        return pusher;
    }

    private PrivateChannelEventListener aviListener() {
        return new PrivateChannelEventListener() {
            @Override
            public void onAuthenticationFailure(String message, Exception e) {
                aviGets.add("auth-failure " + message);
            }

            @Override
            public void onSubscriptionSucceeded(String channelName) {
            }

            @Override
            public void onEvent(String channelName, String eventName, String data) {
                aviGets.add(eventName + " " + data);
            }
        };
    }

    /** The read mark of the row showing the text, or null while no row shows it. */
    private static View readMark(ChatScreen chat, String text) {
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(R.id.chat_message) instanceof android.widget.TextView
                    && text.contentEquals(((android.widget.TextView) row.findViewById(R.id.chat_message)).getText())) {
                return row.findViewById(R.id.chat_user_icon);
            }
        }
        return null;
    }

    /** Connects as the app does, again while an earlier connection is still closing. */
    private void connected(BooleanSupplier subscribed) {
        waitUntil(() -> {
            PusherServices.getInstance().connectPusher();
            return subscribed.getAsBoolean();
        });
    }

    private void waitUntil(BooleanSupplier condition) {
        assertTrue("timed out waiting", driver.until(condition));
    }
}
