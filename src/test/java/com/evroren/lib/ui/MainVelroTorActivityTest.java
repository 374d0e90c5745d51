/*
 * Each test starts on a fresh server with Avi signed in and Dana, a woman FeedSession places near
 * him, so seeing her name proves a feed loaded. The tests cover the locating screen giving way to
 * the feed with a GPS fix, the feed opening from a stored location without a fix, every left-menu
 * item, and a main screen that finishes when no user is stored. The click helper drains the main
 * looper so posted work runs before asserts, and started reads the activity the screen launched.
 */
package com.evroren.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.evroren.lib.BaseActivity;
import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.model.user.Location;
import com.evroren.lib.ui.buy.ProfileInvisibility;
import com.evroren.lib.ui.buy.ProfileVip;
import com.evroren.lib.ui.fragments.InboxFragment;
import com.evroren.lib.ui.fragments.LocatingFragment;
import com.evroren.lib.ui.fragments.NavigationFragment;
import com.evroren.lib.ui.fragments.SettingsFragment;
import com.evroren.lib.ui.fragments.SwipeFragmentProper;
import com.evroren.lib.ui.login.IntroActivity;
import com.evroren.lib.ui.referral.ReferralScreen;
import com.velrotor.stubs.VelrotorServer;
import com.velrotor.ui.AppDriver;
import com.velrotor.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The main screen, its two menus and the locating step before the feed. */
@RunWith(RobolectricTestRunner.class)
public class MainVelroTorActivityTest {

    private AppDriver driver;
    private SignedIn me;
    private VelrotorServer.Account dana;

    @Before
    public void setUp() throws Exception {
        me = FeedSession.signIn("Avi", "male");
        dana = FeedSession.user("Dana", "female");
        driver = new AppDriver();
    }

    @Test
    public void locatesThenOpensTheFeedBesideBothMenus() {
        FeedSession.locate();
        // Started directly instead of through openFeed, so the fragments can be checked while the
        // locating fragment still fills the content area.
        MainVelroTorActivity main = driver.start(MainVelroTorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainVelroTorActivity.class));
        assertTrue(FeedSession.content(main) instanceof LocatingFragment);
        assertTrue(main.getFragmentManager().findFragmentById(R.id.left_menu_content) instanceof NavigationFragment);
        assertTrue(main.getFragmentManager().findFragmentById(R.id.right_menu_content) instanceof InboxFragment);

        // openFeed calls locate again, starts another main screen on the same driver and waits
        // until feedShown. The asserts below use that new instance.
        main = FeedSession.openFeed(driver);
        assertTrue(FeedSession.content(main) instanceof SwipeFragmentProper);
        // The stored latitude equals the GPS fix's LAT within 1e-6, which shows the fix was saved
        // as the user's location.
        assertEquals(FeedSession.LAT, SettingManager.getInstance().getLocation().lat, 1e-6);
        assertTrue(AppDriver.texts(main).contains("Dana"));

        main.findViewById(R.id.right_action_button).performClick();
        assertTrue(BaseActivity.menu.isSecondaryMenuShowing());
    }

    @Test
    public void withoutAFixTheLastStoredLocationOpensTheFeed() {
        // The provider is enabled but no last known location is set, so no fix is available. Only
        // the stored Location (31.77, 35.21) can place the user.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SettingManager.getInstance().setLocation(new Location(31.77, 35.21));

        MainVelroTorActivity main = FeedSession.openMain(driver);
        assertTrue(FeedSession.content(main) instanceof SwipeFragmentProper);
        // The value 31.77 rather than FeedSession.LAT shows that the stored location was kept and
        // used.
        assertEquals(31.77, SettingManager.getInstance().getLocation().lat, 1e-6);
        assertTrue(AppDriver.texts(main).contains("Dana"));
    }

    @Test
    public void everyLeftMenuItemDoesItsThing() {
        // Dana likes Avi first, so she appears in the crushes feed and in the lovers list at the
        // end of the test.
        VelrotorServer.decide(dana.id, me.account.id, true);
        MainVelroTorActivity main = FeedSession.openFeed(driver);
        View menu = main.getFragmentManager().findFragmentById(R.id.left_menu_content).getView();

        // Each feed is let arrive before the next tap.
        click(menu, R.id.layout_menu_crushes);
        driver.until(() -> FeedSession.feedShown(main));
        // Tracing the taps, the crushes item sets the stored feed type to 3 and the scroll item
        // sets it back to 0.
        assertEquals(3, SettingManager.getInstance().getCurrentFeedUsersType());
        assertTrue(AppDriver.texts(main).contains("Crushes"));
        click(menu, R.id.iv_menu_scroll);
        driver.until(() -> FeedSession.feedShown(main));
        assertEquals(0, SettingManager.getInstance().getCurrentFeedUsersType());
        click(menu, R.id.layout_menu_settings);
        assertTrue(FeedSession.content(main) instanceof SettingsFragment);
        click(menu, R.id.layout_menu_messages);
        assertTrue(BaseActivity.menu.isSecondaryMenuShowing());
        // Each started call takes the intent off Robolectric's queue, so every assert sees only
        // the intent from its own tap.
        assertEquals(ProfileVip.class.getName(), started(main));

        click(menu, R.id.layout_menu_oyvey);
        assertEquals(ProfileVip.class.getName(), started(main));
        click(menu, R.id.llGoVip);
        assertEquals(ProfileVip.class.getName(), started(main));
        click(menu, R.id.iv_menu_tutorial);
        assertEquals(TutorialActivity.class.getName(), started(main));
        click(menu, R.id.layout_menu_profile);
        assertEquals(CurrentUserInfoActivity.class.getName(), started(main));
        click(menu, R.id.layout_menu_incognito);
        assertEquals(ProfileInvisibility.class.getName(), started(main));
        click(menu, R.id.nav_go_referral);
        assertEquals(ReferralScreen.class.getName(), started(main));

        click(menu, R.id.layout_menu_shalom);
        LoversList lovers = driver.waitFor(LoversList.class);
        // Matching "Dana, " with the comma needs her name to be followed by more text in a row,
        // not just to appear anywhere.
        assertTrue(AppDriver.texts(lovers).toString().contains("Dana, "));
    }

    @Test
    public void withoutAStoredUserTheMainScreenSignsOutAndCloses() {
        // With no current user stored, create alone is enough for the screen to finish and start
        // IntroActivity.
        SettingManager.getInstance().setCurrentUser(null);
        ActivityController<MainVelroTorActivity> controller = AppDriver.build(MainVelroTorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainVelroTorActivity.class)).create();
        MainVelroTorActivity main = controller.get();
        assertTrue(main.isFinishing());
        assertEquals(IntroActivity.class.getName(), started(main));
        // destroy is driven by hand because the screen is only created, and the assert confirms
        // that the finishing screen tears down.
        controller.destroy();
        assertTrue(main.isDestroyed());
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Idling runs everything the click posted, such as fragment transactions and activity
        // starts, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String started(MainVelroTorActivity main) {
        Intent next = shadowOf(main).getNextStartedActivity();
        // Returns null when nothing was started, so a failing assert reports null instead of
        // throwing a NullPointerException.
        return next == null ? null : next.getComponent().getClassName();
    }
}
