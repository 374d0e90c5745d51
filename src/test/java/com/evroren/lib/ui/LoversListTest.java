/*
 * Signs Avi in through FeedSession with 25 women who already like him on the server, then taps Say
 * Shalom on the feed to reach the lovers list. The test checks that the first page holds 20 rows
 * and that, after a pause, stop, restart and resume, scrolling to the last row loads the other 5.
 * It then checks that a shalom to the first lover starts MatchActivity and leaves one match on the
 * server.
 */
package com.evroren.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.velrotor.stubs.VelrotorServer;
import com.velrotor.ui.AppDriver;
import com.velrotor.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The lovers list, opened from the inbox's Say Shalom, pages on and answers a crush. */
@RunWith(RobolectricTestRunner.class)
public class LoversListTest {

    /**
     * Footer views are subtracted, so a loading row at the end of the list is not counted as a
     * lover.
     */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    @Test
    public void pagesOnAfterComingBackAndAShalomToALoverMakesAMatch() throws Exception {
        SignedIn me = FeedSession.signIn("Avi", "male");
        // i runs from 10 to 34, which makes 25 users, Dana10 to Dana34. Each one decides yes on
        // Avi, so every one of them counts as a lover.
        for (int i = 10; i < 35; i++) {
            VelrotorServer.decide(FeedSession.user("Dana" + i, "female").id, me.account.id, true);
        }
        MainVelroTorActivity main = FeedSession.openFeed(new AppDriver());

        main.findViewById(R.id.btn_say_shalom).performClick();
        Intent intent = SignedIn.nextStarted();
        ActivityController<LoversList> controller = AppDriver.build(LoversList.class, intent).setup();
        ListView list = controller.get().findViewById(R.id.lovers_listview);
        assertEquals(20, rows(list));

        // The user leaves for another screen and comes back before scrolling down.
        controller.pause().stop().restart().resume();
        list.setSelection(list.getCount() - 1);
        // Selecting the last position is what should load the next page. The wait keeps the assert
        // from running before that page arrives: 20 on the first page plus the 5 left gives 25.
        SignedIn.waitUntil(() -> rows(list) > 20);
        assertEquals(25, rows(list));

        View first = list.getAdapter().getView(0, null, list);
        first.findViewById(R.id.lover_say_shalom_container).performClick();
        assertEquals(MatchActivity.class.getName(), SignedIn.nextStarted().getComponent().getClassName());
        assertEquals(1, me.get("/v2/user/" + me.account.id + "/matched_combined").get("payload").size());
    }
}
