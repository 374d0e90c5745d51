package com.evroren.lib.ui.chat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.app.AlertDialog;

import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.match.MatchUser;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.net.server.volley.AppVolleyManager;
import com.evroren.lib.utils.gson.AppGson;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velrotor.stubs.VelrotorServer;
import com.velrotor.ui.AppDriver;
import com.velrotor.ui.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Two users of the stand-in server with a match between them; the app signed in as the first, its
 * session stored as the sign-in screens store it.
 */
public final class ChatTestSupport {

    public final VelrotorServer.Account me;
    public final VelrotorServer.Account other;
    public final String matchId;
    public final AppDriver driver;
    /** The replies of the server that the app has handled (the chat's requests go through Volley). */
    private final AtomicInteger replies = new AtomicInteger();

    public ChatTestSupport() {
        AppDriver.startServers();
        VelrotorServer.reset();
        SettingManager.getInstance().clearPreferences();
        me = VelrotorServer.createUser(profile("Dana", "female", "male"));
        other = VelrotorServer.createUser(profile("Avi", "male", "female"));
        VelrotorServer.decide(me.id, other.id, true);
        matchId = VelrotorServer.decide(other.id, me.id, true);
        JsonObject own = get("/users/me").getAsJsonObject().getAsJsonObject("payload");
        SettingManager.getInstance().setAccesToken(me.token);
        SettingManager.getInstance().setCurrentUser(AppGson.getInstance().getGson().fromJson(own, CurrentUser.class));
        driver = new AppDriver();
        AppVolleyManager.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue()
                .addRequestFinishedListener(request -> replies.incrementAndGet());
    }

    public static Map<String, Object> profile(String name, String gender, String wanted) {
        Map<String, Object> p = new HashMap<>();
        p.put("displayName", name);
        p.put("gender", gender);
        p.put("mWith", wanted);
        p.put("birthday", "05/04/1994");
        p.put("howJew", "Modern Orthodox");
        p.put("lat", 32.0853);
        p.put("lng", 34.7818);
        return p;
    }

    /** The match as the inbox receives it from /v2/user/{id}/matched_combined (read by Jackson, as RoboSpice reads it). */
    MatchUser matchUser(String id) {
        for (JsonElement e : get("/v2/user/" + me.id + "/matched_combined").getAsJsonObject().getAsJsonArray("payload")) {
            if (e.getAsJsonObject().get("match_id").getAsString().equals(id)) {
                try {
                    return new ObjectMapper().readValue(e.toString(), MatchUser.class);
                } catch (java.io.IOException x) {
                    throw new IllegalStateException(x);
                }
            }
        }
        return null;
    }

    /** Opens the chat the way the inbox does, from a running activity, once it shows its messages. */
    ChatScreen openChat() {
        return openChat(matchId);
    }

    ChatScreen openChat(String id) {
        Activity host = AppDriver.build(Activity.class, null).setup().get();
        ChatScreen.openScreen(host, matchUser(id), false);
        ChatScreen chat = driver.waitFor(ChatScreen.class);
        waitForReplies(chat, 1);
        return chat;
    }

    /**
     * Runs the looper, following started activities, until the app has handled this many replies
     * of the server since the test began (the chat's load, then one for each message sent) and the
     * chat's list shows them.
     */
    void waitForReplies(ChatScreen chat, int count) {
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        assertTrue("the app handled " + count + " replies", driver.until(() -> replies.get() == count && !list.hasPendingAdapterUpdates()));
    }

    /**
     * Runs the app's activity that the screen started for a result (such as the photo editor) and
     * hands its result back to the screen, as Android does.
     */
    void runForResult(Activity from) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            Activity done = AppDriver.build(Class.forName(started.intent.getComponent().getClassName())
                    .asSubclass(Activity.class), started.intent).setup().get();
            shadowOf(from).callOnActivityResult(started.requestCode, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The rows the chat shows. */
    static int rows(ChatScreen chat) {
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** A short media file made for a test: its container's tag, then a second of bytes. */
    static byte[] clip(String brand) {
        byte[] bytes = new byte[16000];
        new java.util.Random(brand.hashCode()).nextBytes(bytes);
        System.arraycopy(("\0\0\0\u0018ftyp" + brand).getBytes(StandardCharsets.ISO_8859_1), 0, bytes, 0, 12);
        return bytes;
    }

    static byte[] download(String url) throws java.io.IOException {
        try (java.io.InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Clicks a button of the dialog on top. */
    static void clickDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
    }

    /** The messages of the match as the server holds them, newest first. */
    JsonElement messages() {
        return get("/v2/match/" + matchId + "/messages").getAsJsonObject().get("payload");
    }

    public JsonElement get(String path) {
        return call("GET", path, me.token);
    }

    /** A call to the server as the given user, outside the app. */
    static JsonElement call(String method, String path, String token) {
        return call(method, path, token, null);
    }

    public static JsonElement call(String method, String path, String token, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(NetworkConstants.BASE_URL + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("Authorization", "Bearer " + token);
            if (json != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
                return new JsonParser().parse(in);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
