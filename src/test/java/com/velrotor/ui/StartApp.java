package com.velrotor.ui;

import android.app.Activity;

import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.CurrentUserResponse;
import com.evroren.lib.constants.NetworkConstants;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The README's start command (not part of the test run): starts the app in Robolectric from its
 * launcher intent and follows each screen it opens for velrotor.start.seconds seconds, printing each
 * screen's class and texts. With -Dvelrotor.start.token=TOKEN (a session the stand-in server
 * issued), the session is stored first, as after an earlier sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String token = System.getProperty("velrotor.start.token");
        if (token != null && !token.isEmpty()) {
            HttpURLConnection connection = (HttpURLConnection) new URL(NetworkConstants.BASE_URL + "/users/me").openConnection();
            connection.setRequestProperty("Authorization", "Bearer " + token);
            CurrentUserResponse me = new ObjectMapper().readValue(connection.getInputStream(), CurrentUserResponse.class);
            SettingManager.getInstance().setAccesToken(token);
            SettingManager.getInstance().setCurrentUser(me.getPayload());
        }
        AppDriver driver = new AppDriver();
        driver.launch();
        driver.settle(Long.getLong("velrotor.start.seconds", 10L) * 1000);
        Activity last = driver.current();
        System.out.println("[start] last screen: " + last.getClass().getName());
    }
}
