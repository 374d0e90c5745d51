package com.evroren.lib.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.manager.PersistentData;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.CurrentUserResponse;
import com.evroren.lib.model.user.UpdateResponse;
import com.evroren.lib.ui.fragments.InboxFragment;
import com.evroren.lib.ui.fragments.SwipeFragmentProper;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velrotor.stubs.VelrotorServer;
import com.velrotor.ui.AppDriver;
import com.velrotor.ui.R;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Users made on the stand-in server for the main-screen tests, and the session, location and
 * main screen as a signed-in user has them.
 */
public final class FeedSession {

    public static final double LAT = 32.08;
    public static final double LNG = 34.78;

    private FeedSession() {
    }

    /** Starts the servers and forgets what earlier tests left on them and in static fields. */
    public static void reset() {
        AppDriver.startServers();
        VelrotorServer.reset();
        PersistentData.getInstance().setIsLocationRefreshed(false);
        SwipeFragmentProper.currentScrollFeedType = 0;
        SwipeFragmentProper.currentDisplayFeedUser = null;
        InboxFragment.lovers = null;
        LoversList.lovers = null;
    }

    /**
     * A user born in 1990 near the test place, with a picture of their own, who wants the other
     * gender; more profile fields may follow as name and value pairs.
     */
    public static VelrotorServer.Account user(String name, String gender, Object... fields) {
        Map<String, Object> p = new HashMap<>();
        p.put("displayName", name);
        p.put("gender", gender);
        p.put("mWith", gender.equals("male") ? "female" : gender.equals("female") ? "male" : "");
        p.put("birthday", "05/10/1990");
        p.put("howJew", "Secular");
        p.put("profile_pic_url", String.format("%s/media/gen/240x320/%06x.png", NetworkConstants.BASE_URL,
                name.hashCode() & 0xffffff));
        p.put("lat", LAT + 0.01);
        p.put("lng", LNG);
        for (int i = 0; i + 1 < fields.length; i += 2) {
            p.put((String) fields[i], fields[i + 1]);
        }
        return VelrotorServer.createUser(p);
    }

    /**
     * Stores the session as sign-in and the splash screen leave it: the token, the own user
     * (GET /users/me) and the update rules (GET /v2/check_for_updates).
     */
    public static void signIn(VelrotorServer.Account account) throws IOException {
        ObjectMapper mapper = new ObjectMapper();
        SettingManager.getInstance().setAccesToken(account.token);
        try (InputStream in = get("/users/me", account.token)) {
            SettingManager.getInstance().setCurrentUser(mapper.readValue(in, CurrentUserResponse.class).getPayload());
        }
        try (InputStream in = get("/v2/check_for_updates", account.token)) {
            SettingManager.getInstance().setUpdateResponse(mapper.readValue(in, UpdateResponse.class));
        }
    }

    /** Makes the user VIP through a purchase that the test lets the server validate. */
    public static void makeVip(VelrotorServer.Account account) throws IOException {
        VelrotorServer.setPaidForTests(true);
        HttpURLConnection c = (HttpURLConnection) new URL(NetworkConstants.BASE_URL + "/v2/users/me/vip").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer " + account.token);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write("{\"product_id\":\"vip_1_month\"}".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        c.getInputStream().close();
        VelrotorServer.setPaidForTests(false);
    }

    /** The server's answer to a GET by this user, as text. */
    public static String answer(String path, VelrotorServer.Account account) throws IOException {
        try (InputStream in = get(path, account.token)) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    private static InputStream get(String path, String token) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(NetworkConstants.BASE_URL + path).openConnection();
        c.setRequestProperty("Authorization", "Bearer " + token);
        return c.getInputStream();
    }

    /** The fix the GPS provider gives. */
    public static void locate() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LNG);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Opens the main screen at a located device and waits for the feed to replace the locating screen. */
    public static MainVelroTorActivity openFeed(AppDriver driver) {
        locate();
        return openMain(driver);
    }

    /** Opens the main screen and waits for the feed to replace the locating screen. */
    public static MainVelroTorActivity openMain(AppDriver driver) {
        MainVelroTorActivity main = driver.start(MainVelroTorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainVelroTorActivity.class));
        long end = System.currentTimeMillis() + 30000;
        while (!(content(main) instanceof SwipeFragmentProper) && System.currentTimeMillis() < end) {
            driver.settle(200);
        }
        driver.settle(1500);
        return main;
    }

    public static Fragment content(MainVelroTorActivity main) {
        return main.getFragmentManager().findFragmentById(R.id.main_activity_content);
    }
}
