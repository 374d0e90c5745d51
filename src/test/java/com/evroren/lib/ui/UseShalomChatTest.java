package com.evroren.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.CurrentUser;
import com.evroren.lib.utils.gson.AppGson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velrotor.stubs.VelrotorServer;
import com.velrotor.ui.AppDriver;
import com.velrotor.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** J28 paid shalom message: UseShalomChat started by its intent, POST /v2/paid_message. */
@RunWith(RobolectricTestRunner.class)
public class UseShalomChatTest {

    private VelrotorServer.Account me;
    private VelrotorServer.Account eli;
    private AppDriver driver;

    private static Map<String, Object> profile(String name, String gender, String wanted) {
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

    private static JsonObject call(String method, String path, String token, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(NetworkConstants.BASE_URL + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Bearer " + token);
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(in).getAsJsonObject();
        }
    }

    @Before
    public void setUp() throws Exception {
        AppDriver.startServers();
        VelrotorServer.reset();
        me = VelrotorServer.createUser(profile("Dana", "female", "male"));
        eli = VelrotorServer.createUser(profile("Eli", "male", "female"));
        SettingManager.getInstance().setAccesToken(me.token);
        SettingManager.getInstance().setCurrentUser(AppGson.getInstance().getGson()
                .fromJson(call("GET", "/users/me", me.token, null).get("payload"), CurrentUser.class));
        driver = new AppDriver();
    }

    private UseShalomChat sendShalom(String text) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UseShalomChat.class);
        intent.putExtra("user_id", eli.id);
        intent.putExtra("user_first_name", "Eli");
        intent.putExtra("user_gender", "male");
        UseShalomChat screen = driver.start(UseShalomChat.class, intent);
        ((EditText) screen.findViewById(R.id.text_chat_text)).setText(text);
        screen.findViewById(R.id.button_chat_send).performClick();
        driver.settle(2000);
        return screen;
    }

    private JsonArray matches() throws Exception {
        return call("GET", "/v2/user/" + me.id + "/matched_combined", me.token, null).getAsJsonArray("payload");
    }

    @Test
    public void anUnpaidUserIsRefusedAsTheServerAnswers() throws Exception {
        UseShalomChat screen = sendShalom("Shalom Eli");

        assertTrue(AppDriver.texts(screen).contains("You have no paid messages left"));
        assertEquals(0, matches().size());
    }

    @Test
    public void aPaidShalomOpensAPaidMatch() throws Exception {
        VelrotorServer.setPaidForTests(true);
        call("POST", "/users/me/paid_matches_tokens", me.token, "{\"product_id\":\"shaloms_5\"}");

        UseShalomChat screen = sendShalom("Shalom Eli");

        assertTrue(AppDriver.texts(screen).contains(screen.getString(R.string.ShalomSentTitle)));
        JsonArray matches = matches();
        assertEquals(1, matches.size());
        assertEquals(1, matches.get(0).getAsJsonObject().get("is_paid").getAsInt());
        assertEquals("Shalom Eli", matches.get(0).getAsJsonObject().get("last_text").getAsString());
    }
}
