package com.velrotor.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/**
 * The README's start command (not part of the test run): starts the app in Robolectric from its
 * launcher intent on a device whose location providers have a fix at velrotor.start.location
 * (LAT,LNG), follows each screen it opens for velrotor.start.seconds seconds, printing each screen's
 * class and texts, and at the end prints the last screen's texts. With
 * -Dvelrotor.start.token=TOKEN (a session the stand-in server issued), the session is stored before
 * the app starts, as on a phone that signed in earlier.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartApp.SignedInEarlier.class)
public class StartApp {

    @Test
    public void start() {
        String[] place = System.getProperty("velrotor.start.location", "32.0853,34.7818").split(",");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(Double.parseDouble(place[0].trim()));
        fix.setLongitude(Double.parseDouble(place[1].trim()));
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        AppDriver driver = new AppDriver();
        driver.launch();
        driver.settle(Long.getLong("velrotor.start.seconds", 10L) * 1000);
        Activity last = driver.current();
        System.out.println("[start] last screen: " + last.getClass().getName() + " " + AppDriver.texts(last));
    }

    /** The app on a phone that signed in earlier: a given session is stored before the app is created. */
    public static class SignedInEarlier extends AndroidStartApplication {

        @Override
        public void onCreate() {
            String token = System.getProperty("velrotor.start.token");
            if (token != null && !token.isEmpty()) {
                try {
                    // The stored session is read through the app's context, which the app sets in onCreate.
                    Field context = VelrotorApplication.class.getDeclaredField("generalContext");
                    context.setAccessible(true);
                    context.set(null, this);
                    SignInFixture.store(token);
                } catch (Exception e) {
                    throw new IllegalStateException("the session of velrotor.start.token could not be stored", e);
                }
            }
            super.onCreate();
        }
    }
}
