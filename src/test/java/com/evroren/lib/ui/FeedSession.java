package com.evroren.lib.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import com.evroren.lib.constants.NetworkConstants;
import com.evroren.lib.manager.PersistentData;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.UpdateResponse;
import com.evroren.lib.ui.fragments.InboxFragment;
import com.evroren.lib.ui.fragments.SwipeFragmentProper;
import com.evroren.lib.ui.views.swipe.SwipeFlingAdapterView;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.velrotor.stubs.VelrotorServer;
import com.velrotor.ui.AppDriver;
import com.velrotor.ui.R;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Arrays;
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

    /**
     * A fresh server whose first user is signed in as after sign-in and the splash screen: the
     * session (SignedIn) and the update rules (GET /v2/check_for_updates). Static state that
     * earlier tests left in the feed's classes is cleared.
     */
    public static SignedIn signIn(String name, String gender, Object... fields) throws IOException {
        PersistentData.getInstance().setIsLocationRefreshed(false);
        SwipeFragmentProper.currentScrollFeedType = 0;
        SwipeFragmentProper.currentDisplayFeedUser = null;
        InboxFragment.lovers = null;
        LoversList.lovers = null;
        SignedIn me = SignedIn.user(profile(name, gender, fields));
        storeRules(me);
        return me;
    }

    /** Stores the server's update rules (ads, swipe limits) as the splash screen does. */
    public static void storeRules(SignedIn me) throws IOException {
        SettingManager.getInstance().setUpdateResponse(new ObjectMapper()
                .treeToValue(me.get("/v2/check_for_updates"), UpdateResponse.class));
    }

    /** Another user on the server. */
    public static VelrotorServer.Account user(String name, String gender, Object... fields) {
        Object[] pairs = profile(name, gender, fields);
        Map<String, Object> p = new HashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            p.put((String) pairs[i], pairs[i + 1]);
        }
        return VelrotorServer.createUser(p);
    }

    /**
     * Born in 1990 near the test place, with a picture of their own, wanting the other gender;
     * the fields given (name and value pairs) come last and win.
     */
    private static Object[] profile(String name, String gender, Object... fields) {
        Object[] base = {"displayName", name, "gender", gender,
                "mWith", gender.equals("male") ? "female" : gender.equals("female") ? "male" : "",
                "birthday", "05/10/1990", "howJew", "Secular",
                "profile_pic_url", String.format("%s/media/gen/240x320/%06x.png", NetworkConstants.BASE_URL,
                        name.hashCode() & 0xffffff),
                "lat", LAT + 0.01, "lng", LNG};
        Object[] all = Arrays.copyOf(base, base.length + fields.length);
        System.arraycopy(fields, 0, all, base.length, fields.length);
        return all;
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

    /** Opens the main screen and waits for the feed to replace the locating screen and arrive. */
    public static MainVelroTorActivity openMain(AppDriver driver) {
        MainVelroTorActivity main = driver.start(MainVelroTorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainVelroTorActivity.class));
        driver.until(() -> feedShown(main));
        return main;
    }

    /** Whether the main screen's feed has arrived: its first card is laid out or its no-results panel shows. */
    public static boolean feedShown(MainVelroTorActivity main) {
        if (!(content(main) instanceof SwipeFragmentProper) || content(main).getView() == null) {
            return false;
        }
        View feed = content(main).getView();
        SwipeFlingAdapterView cards = feed.findViewById(R.id.swipe_frame);
        return SwipeFragmentProper.currentDisplayFeedUser != null && cards.getSelectedView() != null && !cards.isLayoutRequested()
                || feed.findViewById(R.id.swipe_screen_noresults_container).getVisibility() == View.VISIBLE;
    }

    public static Fragment content(MainVelroTorActivity main) {
        return main.getFragmentManager().findFragmentById(R.id.main_activity_content);
    }
}
