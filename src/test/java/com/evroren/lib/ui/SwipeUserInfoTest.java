/*
 * Opens another user's profile the way the open helper does, through an intent with user_id,
 * feedType and with_swipe_controls. It waits for the report button as the sign that the profile is
 * ready. One test reports Dana, who already likes Avi, and then crushes back to make a match. The
 * other shows that a shalom to Rina, who has not decided on Avi, leads to ProfileVip, while an oy
 * vey is recorded on the server.
 */
package com.evroren.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evroren.lib.ui.buy.ProfileVip;
import com.velrotor.stubs.VelrotorServer;
import com.velrotor.ui.AppDriver;
import com.velrotor.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Another user's profile, opened as a shared link or the lovers list opens it. */
@RunWith(RobolectricTestRunner.class)
public class SwipeUserInfoTest {

    private AppDriver driver;
    private SignedIn me;

    @Before
    public void setUp() throws Exception {
        me = FeedSession.signIn("Avi", "male");
        driver = new AppDriver();
    }

    /**
     * The feedType values used by the tests, 0 and 5, are passed through as they stand.
     */
    private SwipeUserInfo open(VelrotorServer.Account user, int feedType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SwipeUserInfo.class)
                .putExtra("user_id", user.id).putExtra("feedType", feedType).putExtra("with_swipe_controls", true);
        SwipeUserInfo profile = driver.start(SwipeUserInfo.class, intent);
        // The report button shows once the user's profile has arrived and its actions are set.
        driver.until(() -> profile.findViewById(R.id.flReportProfile).getVisibility() == View.VISIBLE);
        return profile;
    }

    @Test
    public void reportsTheUserThenACrushBackMakesAMatch() throws Exception {
        // About 6.2 miles north of Avi, who is at FeedSession.LAT + 0.01.
        VelrotorServer.Account dana = FeedSession.user("Dana", "female", "lat", FeedSession.LAT + 0.1);
        VelrotorServer.decide(dana.id, me.account.id, true);
        SwipeUserInfo profile = open(dana, 0);
        assertTrue(AppDriver.texts(profile).toString().contains("Dana"));
        // Avi is at LAT + 0.01 and Dana at LAT + 0.1, so 0.09 degrees of latitude lie between
        // them, about 10 km. The label shows that distance as whole miles, 6.
        assertEquals("6 miles away", ((TextView) profile.findViewById(R.id.feed_distance)).getText().toString());

        profile.findViewById(R.id.flReportProfile).performClick();
        ListView reasons = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Picks the fourth reason in the list, with index 3 used as the child view, the position
        // and the id.
        reasons.performItemClick(reasons.getChildAt(3), 3, 3);
        assertTrue(driver.until(() -> AppDriver.texts(profile).contains("Thank you. Dana has been reported.")));

        // Dana already liked Avi at the top of this test, so a crush back is mutual: the match
        // screen opens and the profile finishes.
        profile.findViewById(R.id.crush_image).performClick();
        assertNotNull(driver.waitFor(MatchActivity.class));
        assertTrue(profile.isFinishing());
    }

    @Test
    public void shalomToAStrangerNeedsVipAndAnOyVeyIsSent() throws Exception {
        VelrotorServer.Account rina = FeedSession.user("Rina", "female");
        SwipeUserInfo profile = open(rina, 5);

        profile.findViewById(R.id.shalom_container).performClick();
        // Avi has not been made VIP, so the shalom button starts ProfileVip instead of sending
        // anything.
        assertEquals(ProfileVip.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());

        profile.findViewById(R.id.ovey_image).performClick();
        assertTrue(driver.until(profile::isFinishing));
        // The oy vey is confirmed on the server by Rina's name appearing in Avi's dislikes.
        assertTrue(me.get("/users/me/disloves").toString().contains("Rina"));
    }
}
