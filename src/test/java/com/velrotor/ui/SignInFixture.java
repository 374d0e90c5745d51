package com.velrotor.ui;

import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.CurrentUserResponse;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velrotor.stubs.FacebookGraphStandIn;
import com.velrotor.stubs.VelrotorServer;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Sign-in area test state: fresh stand-ins, a stored session as after an earlier sign-in, and the server's view. */
public final class SignInFixture {

    private SignInFixture() {
    }

    public static void freshServers() {
        AppDriver.startServers();
        VelrotorServer.reset();
        FacebookGraphStandIn.reset();
    }

    /** A user the server knows, signed in on this device as an earlier sign-in leaves it. */
    public static VelrotorServer.Account signedIn(Map<String, ?> profile) throws Exception {
        VelrotorServer.Account account = VelrotorServer.createUser(profile);
        store(account.token);
        return account;
    }

    /** Stores the session of token and the server's user on this device. */
    public static void store(String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(NetworkConstants.BASE_URL + "/users/me").openConnection();
        c.setRequestProperty("Authorization", "Bearer " + token);
        CurrentUserResponse me = new ObjectMapper().readValue(c.getInputStream(), CurrentUserResponse.class);
        SettingManager.getInstance().setAccesToken(token);
        SettingManager.getInstance().setCurrentUser(me.getPayload());
    }

    /** The server's answer to a request with this token (method, path, JSON body or null). */
    public static JsonObject call(String token, String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(NetworkConstants.BASE_URL + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            c.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        boolean ok = c.getResponseCode() < 400;
        try (InputStreamReader in = new InputStreamReader(ok ? c.getInputStream() : c.getErrorStream(), StandardCharsets.UTF_8)) {
            JsonObject o = new JsonParser().parse(in).getAsJsonObject();
            o.addProperty("http_code", c.getResponseCode());
            return o;
        }
    }
}
