package com.evroren.lib.ui.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.evroren.lib.ui.FeedSession;
import com.evroren.lib.ui.MainVelroTorActivity;
import com.evroren.lib.ui.SignedIn;
import com.evroren.lib.ui.fragments.SwipeFragmentProper;
import com.velrotor.ui.AppDriver;
import com.velrotor.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A discovery filter changed from the settings decides whom the next feed shows. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryActvTest {

    @Test
    public void wantingMenInsteadOfWomenChangesTheNextFeed() throws Exception {
        SignedIn me = FeedSession.signIn("Avi", "male");
        FeedSession.user("Dana", "female");
        // Yoni is stored as wanting men, while Dana keeps the defaults, so Dana is expected first
        // before any change.
        FeedSession.user("Yoni", "male", "mWith", "male");
        AppDriver driver = new AppDriver();
        MainVelroTorActivity main = FeedSession.openFeed(driver);
        assertEquals("Dana", SwipeFragmentProper.currentDisplayFeedUser.getDisplayName());

        ActivityController<DiscoveryActv> discovery = openDiscovery(main);
        // Tapping the male toggle is the only filter change in this test.
        discovery.get().findViewById(R.id.settings_male_toggle_button).performClick();
        discovery.get().findViewById(R.id.button_back).performClick();
        // The controller is taken through pause, stop and destroy by hand, because the screen was
        // built outside the driver and nothing else ends its lifecycle.
        discovery.pause().stop().destroy();

        View toFeed = main.findViewById(R.id.flGotoFeedFromSettings);
        // The go-to-feed button has to be showing once discovery is left, or the tap below would
        // do nothing.
        assertEquals(View.VISIBLE, toFeed.getVisibility());
        toFeed.performClick();
        driver.until(() -> FeedSession.feedShown(main));
        assertEquals("Yoni", SwipeFragmentProper.currentDisplayFeedUser.getDisplayName());
        // serverShows confirms that the new wanted gender was stored on the server, not only used
        // for the local feed.
        assertTrue(me.serverShows("mWith", "male"));
    }

    @Test
    public void untickingADenominationChangesTheNextFeed() throws Exception {
        FeedSession.signIn("Avi", "male");
        // Only Dana is given Orthodox, so unticking that row leaves Rina as the first one shown.
        FeedSession.user("Dana", "female", "howJew", "Orthodox");
        FeedSession.user("Rina", "female");
        AppDriver driver = new AppDriver();
        MainVelroTorActivity main = FeedSession.openFeed(driver);
        assertEquals("Dana", SwipeFragmentProper.currentDisplayFeedUser.getDisplayName());

        ActivityController<DiscoveryActv> discovery = openDiscovery(main);
        // The first row is Orthodox; the other denominations stay ticked.
        ((ViewGroup) discovery.get().findViewById(R.id.denomination_filter_container)).getChildAt(0)
                .findViewById(R.id.switch_religion).performClick();
        discovery.get().findViewById(R.id.button_back).performClick();
        // Android pauses the closing screen first; it is stopped and destroyed only after the main screen is back.
        discovery.pause();

        main.findViewById(R.id.flGotoFeedFromSettings).performClick();
        driver.until(() -> FeedSession.feedShown(main));
        assertEquals("Rina", SwipeFragmentProper.currentDisplayFeedUser.getDisplayName());
    }

    /** Settings from the left menu, then its discovery button, as the user opens the screen. */
    private static ActivityController<DiscoveryActv> openDiscovery(MainVelroTorActivity main) {
        // The settings row sits in the left menu fragment's own view, so it is looked up there and
        // not in the activity.
        main.getFragmentManager().findFragmentById(R.id.left_menu_content).getView()
                .findViewById(R.id.layout_menu_settings).performClick();
        // Idling the main looper lets the menu's click bring the settings view into the activity
        // before its button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.settings_discovery_settings_button).performClick();
        // The started intent is taken from the shadow and built with AppDriver.build and setup, so
        // the test holds the controller and decides when discovery pauses or is destroyed.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return AppDriver.build(DiscoveryActv.class, intent).setup();
    }
}
