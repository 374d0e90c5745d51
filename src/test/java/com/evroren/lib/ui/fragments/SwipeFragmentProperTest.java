/*
 * Robolectric tests that drive the swipe feed through its buttons, touch events and side menu, and
 * check both the screen and the server's lists of the signed-in user's decisions. Each test signs
 * a user in, creates the other accounts and server-side decisions, and then opens the feed. Card
 * decisions go through decide(), which clicks and then blocks until the card stack has moved on,
 * so later assertions see the next card. serverLists() reads through the field me, which each test
 * sets first. The displayed user is read from the static
 * SwipeFragmentProper.currentDisplayFeedUser rather than from views.
 */
package com.evroren.lib.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;

import com.evroren.lib.manager.SettingManager;
import com.evroren.lib.ui.FeedSession;
import com.evroren.lib.ui.MainVelroTorActivity;
import com.evroren.lib.ui.MatchActivity;
import com.evroren.lib.ui.SignedIn;
import com.evroren.lib.ui.buy.ProfileVip;
import com.evroren.lib.ui.swipe.AdSwipeLimitActv;
import com.evroren.lib.ui.views.swipe.SwipeFlingAdapterView;
import com.google.gson.JsonObject;
import com.velrotor.stubs.VelrotorServer;
import com.velrotor.ui.AppDriver;
import com.velrotor.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

/** Decisions on the feed's cards, undo, the swipe limit and the gender question. */
@RunWith(RobolectricTestRunner.class)
public class SwipeFragmentProperTest {

    /**
     * Built anew in setUp, so no test sees another test's driver.
     */
    private AppDriver driver;
    /**
     * Signed-in user of the current test; null until the test's first line sets it, and
     * serverLists() dereferences it.
     */
    private SignedIn me;

    @Before
    public void setUp() {
        driver = new AppDriver();
    }

    /**
     * Same call as FeedSession.openFeed(driver), which some tests use directly.
     */
    private MainVelroTorActivity feed() {
        return FeedSession.openFeed(driver);
    }

    /** Taps a decision button and waits until the card has left and the next one, if any, is laid out. */
    private void decide(MainVelroTorActivity main, int button) {
        SwipeFlingAdapterView cards = main.findViewById(R.id.swipe_frame);
        // Top card before the click; the wait below compares views by reference, so this must be
        // taken before performClick.
        View card = cards.getSelectedView();
        main.findViewById(button).performClick();
        // Waits until the top card is a different view and either a new card is on top or the
        // adapter is empty. After the last card's decision getSelectedView() can be null, and then
        // only the empty adapter ends the wait.
        driver.until(() -> cards.getSelectedView() != card && (cards.getSelectedView() != null || cards.getAdapter().isEmpty()));
    }

    /** Waits until the server's list of this user's decisions (crushes, disloves) names the user. */
    private boolean serverLists(String decisions, String name) {
        // Polls the server until the JSON text of /users/me/<decisions> contains the name. This is
        // a plain substring match on the whole response. An IOException counts as a false poll
        // rather than ending the wait.
        return driver.until(() -> {
            try {
                return me.get("/users/me/" + decisions).toString().contains(name);
            } catch (IOException e) {
                return false;
            }
        });
    }

    @Test
    public void aMutualCrushOpensTheMatchScreenAndAOneSidedOneDoesNot() throws Exception {
        me = FeedSession.signIn("Avi", "male");
        VelrotorServer.Account dana = FeedSession.user("Dana", "female");
        FeedSession.user("Rina", "female");
        // Dana has already crushed on Avi on the server, so crushing her back is mutual; Rina has
        // no decision and stays one-sided.
        VelrotorServer.decide(dana.id, me.account.id, true);
        MainVelroTorActivity main = FeedSession.openFeed(driver);
        // Pins Dana as the top card, since the first crush below is meant for her.
        assertEquals("Dana", SwipeFragmentProper.currentDisplayFeedUser.getDisplayName());

        decide(main, R.id.crush_imageview);
        MatchActivity match = driver.waitFor(MatchActivity.class);
        assertNotNull(match);
        assertTrue(AppDriver.texts(match).toString().contains("Dana"));

        // This second crush lands on Rina, the card now on top behind the match screen.
        decide(main, R.id.crush_imageview);
        assertTrue(serverLists("crushes", "Rina"));
        // Once the server lists the crush, the match screen is still current: no second match
        // screen was started for Rina.
        assertSame(match, driver.current());
    }

    @Test
    public void theCardBelowShowsNearlyWholeWhenTheTopOneStartsToMove() throws Exception {
        me = FeedSession.signIn("Avi", "male");
        FeedSession.user("Dana", "female");
        FeedSession.user("Rina", "female");
        SwipeFlingAdapterView cards = feed().findViewById(R.id.swipe_frame);
        View top = cards.getSelectedView();
        // The card under the top one is taken as the next-to-last child, with the top card as the
        // selected, last child.
        View below = cards.getChildAt(cards.getChildCount() - 2);
        float x = top.getWidth() / 2f;
        float y = top.getHeight() / 2f;
        // A press at the card's centre followed by a 20-pixel move to the right 50 ms later: only
        // the start of a drag.
        top.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        top.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, x + 20, y, 0));
        // Even this short drag leaves the lower card scaled to at least 0.9.
        assertTrue(below.getScaleX() >= 0.9f);
    }

    @Test
    public void undoIsRefusedToANonVipUserAndOnlySharingUsersCanBeShared() throws Exception {
        me = FeedSession.signIn("Avi", "male");
        // Dana is created with allow_sharing set to 0; Rina keeps the default.
        FeedSession.user("Dana", "female", "allow_sharing", 0);
        FeedSession.user("Rina", "female");
        MainVelroTorActivity main = feed();
        // Dana is on top, so the share button is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.btn_share_profile).getVisibility());

        // Turning Dana down brings Rina to the top, and the share button shows again.
        decide(main, R.id.oy_vey_imageview);
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_share_profile).getVisibility());
        View undo = ((SwipeFlingAdapterView) main.findViewById(R.id.swipe_frame)).getSelectedView()
                .findViewById(R.id.undo);
        assertEquals(View.VISIBLE, undo.getVisibility());
        undo.performClick();
        // For this non-VIP user, undo starts the ProfileVip screen.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfileVip.class.getName(), next.getComponent().getClassName());
        // The refusal leaves the dislove of Dana recorded on the server.
        assertTrue(serverLists("disloves", "Dana"));
    }

    @Test
    public void aManReachesTheMaleLimitNotTheFemaleOne() throws Exception {
        me = FeedSession.signIn("Avi", "male");
        // Both rule sets, reset01 and reset02, get a male limit of 3 and a female limit of 1. With
        // the female limit, the second crush below would already be stopped.
        JsonObject limits = VelrotorServer.settings().getAsJsonObject("swipes_limit_v2");
        for (String rule : new String[] {"reset01", "reset02"}) {
            limits.getAsJsonObject("male").getAsJsonObject(rule).addProperty("limit", 3);
            limits.getAsJsonObject("female").getAsJsonObject(rule).addProperty("limit", 1);
        }
        // Called after the edits and before the feed opens, so the feed starts under these limits.
        FeedSession.storeRules(me);
        for (String name : new String[] {"Dana", "Rina", "Tali"}) {
            FeedSession.user(name, "female");
        }
        MainVelroTorActivity main = feed();

        decide(main, R.id.crush_imageview);
        assertTrue(serverLists("crushes", "Dana"));
        decide(main, R.id.crush_imageview);
        assertTrue(serverLists("crushes", "Rina"));
        // After two crushes, the main screen is still current and no limit screen has opened.
        assertSame(main, driver.current());
        decide(main, R.id.crush_imageview);
        // The third crush opens the limit screen instead of being recorded, as the next assertion
        // checks with Tali.
        assertNotNull(driver.waitFor(AdSwipeLimitActv.class));
        String crushes = me.get("/users/me/crushes").toString();
        assertTrue(crushes.contains("Dana") && crushes.contains("Rina") && !crushes.contains("Tali"));
    }

    @Test
    public void aVipSeesWhomTheyCrushedAndWhomTheyTurnedDown() throws Exception {
        // The VIP user's crush on Dana and refusal of Rina are set on the server before the feed
        // opens.
        me = FeedSession.signIn("Avi", "male").makeVip();
        VelrotorServer.decide(me.account.id, FeedSession.user("Dana", "female").id, true);
        VelrotorServer.decide(me.account.id, FeedSession.user("Rina", "female").id, false);
        MainVelroTorActivity main = FeedSession.openFeed(driver);
        // The side menu is the view of the fragment in left_menu_content.
        View menu = main.getFragmentManager().findFragmentById(R.id.left_menu_content).getView();

        menu.findViewById(R.id.layout_menu_crushes).performClick();
        // Switching lists reloads the feed, so the test waits for it before reading texts or the
        // displayed user.
        driver.until(() -> FeedSession.feedShown(main));
        assertTrue(AppDriver.texts(main).contains("Crushes"));
        // The crushes list shows Dana, whom Avi crushed; the oy-vey list below shows Rina, whom he
        // refused.
        assertEquals("Dana", SwipeFragmentProper.currentDisplayFeedUser.getDisplayName());

        menu.findViewById(R.id.layout_menu_oyvey).performClick();
        driver.until(() -> FeedSession.feedShown(main));
        assertTrue(AppDriver.texts(main).contains("Oy Veys"));
        assertEquals("Rina", SwipeFragmentProper.currentDisplayFeedUser.getDisplayName());
    }

    @Test
    public void sharingWhileTheFeedReloadsForAnotherListDoesNothing() throws Exception {
        me = FeedSession.signIn("Avi", "male");
        FeedSession.user("Dana", "female");
        MainVelroTorActivity main = feed();
        View share = main.findViewById(R.id.btn_share_profile);
        assertEquals(View.VISIBLE, share.getVisibility());

        // The crushes list replaces the feed; before it arrives no user is displayed.
        main.getFragmentManager().findFragmentById(R.id.left_menu_content).getView()
                .findViewById(R.id.layout_menu_crushes).performClick();
        // The share tap falls between the menu click and the crushes list's arrival.
        share.performClick();
        // The tap started no screen: main stays current and the crushes list appears as asked.
        assertTrue(driver.until(() -> FeedSession.feedShown(main)));
        assertSame(main, driver.current());
        assertTrue(AppDriver.texts(main).contains("Crushes"));
    }

    @Test
    public void aUserWithoutGenderPicksOneFirst() throws Exception {
        // An empty gender makes the feed ask for one in a dialog before anything else.
        me = FeedSession.signIn("Avi", "");
        FeedSession.user("Dana", "female");
        MainVelroTorActivity main = feed();
        // Kept so the wait below can tell when this fragment has been replaced.
        Fragment asking = FeedSession.content(main);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive answer sets the user to male; the saved wish is female, as the next lines
        // check.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.until(() -> FeedSession.content(main) != asking && FeedSession.feedShown(main));
        assertEquals("male", SettingManager.getInstance().getCurrentUser().getGender());
        assertEquals("female", SettingManager.getInstance().getCurrentUser().getmWith());
        // The choice is saved on the server as well as in the local current user.
        assertTrue(me.serverShows("gender", "male"));
        // The fragment that replaced the asking one is the one shown, and it loaded its feed: Dana's card.
        Fragment shown = FeedSession.content(main);
        assertTrue(shown instanceof SwipeFragmentProper && shown.isVisible());
        assertNotNull(((SwipeFlingAdapterView) shown.getView().findViewById(R.id.swipe_frame)).getSelectedView());
        assertEquals("Dana", SwipeFragmentProper.currentDisplayFeedUser.getDisplayName());
    }
}
