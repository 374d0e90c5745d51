/*
 * Signs Dana in with a name, a birthday, a city and a workplace, makes her invisible, and opens
 * her profile from the main screen's menu. It then checks the texts shown and the visibility of
 * two views.
 */
package com.evroren.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.velrotor.ui.AppDriver;
import com.velrotor.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CurrentUserInfoActivityTest {

    /**
     * The own profile, opened from the menu, shows the name with the age, the rows that hold
     * data and the invisible banner for an invisible user.
     */
    @Test
    public void showsOwnProfile() throws Exception {
        // The birthday is set to 1 January thirty years back; that day has passed on any date of
        // the current year, so the age shown is exactly 30.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        SignedIn.user("displayName", "Dana", "birthday", "01/01/" + (year - 30), "current_city", "Haifa",
                "working_at", "Technion").makeInvisible();
        AppDriver driver = new AppDriver();
        MainVelroTorActivity main = driver.start(MainVelroTorActivity.class, new Intent());
        main.findViewById(R.id.layout_menu_profile).performClick();
        // The profile is started from the intent that the menu tap launched, as the app would
        // start it.
        CurrentUserInfoActivity profile = driver.start(CurrentUserInfoActivity.class, SignedIn.nextStarted());

        List<String> texts = AppDriver.texts(profile);
        // On failure, the message lists every text the screen shows.
        assertTrue(texts.toString(), texts.contains("Dana, 30"));
        assertTrue(texts.contains("Lives in Haifa"));
        assertTrue(texts.contains("Works at Technion"));
        // The profile is given no value for this row, so it stays hidden.
        assertEquals(View.GONE, profile.findViewById(R.id.container_from).getVisibility());
        // Expected visible because the user was made invisible above.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.ic_profile_name).getVisibility());
    }
}
