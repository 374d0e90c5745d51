package com.evroren.lib.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evroren.lib.ui.FeedSession;
import com.evroren.lib.ui.MainVelroTorActivity;
import com.evroren.lib.ui.SignedIn;
import com.evroren.lib.ui.chat.ChatScreen;
import com.velrotor.stubs.VelrotorServer;
import com.velrotor.ui.AppDriver;
import com.velrotor.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The inbox in the right menu lists the matches, marks unread ones and opens their chats. */
@RunWith(RobolectricTestRunner.class)
public class InboxFragmentTest {

    private SignedIn me;

    private String match(VelrotorServer.Account other) {
        VelrotorServer.decide(other.id, me.account.id, true);
        return VelrotorServer.decide(me.account.id, other.id, true);
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.text_title_cell_crushes)).getText().toString();
    }

    @Test
    public void listsMatchesWithUnreadMarksOpensAChatAndRefreshes() throws Exception {
        me = FeedSession.signIn("Avi", "male");
        // The inbox lists the latest activity first, and the server lists ties in the order the matches were made:
        // Dana's message comes after Rina's match, and Dana's match before it.
        VelrotorServer.Account dana = FeedSession.user("Dana", "female");
        String danaMatch = match(dana);
        match(FeedSession.user("Rina", "female"));
        VelrotorServer.postMessage(dana.id, danaMatch, "Shalom Avi");
        AppDriver driver = new AppDriver();
        MainVelroTorActivity main = FeedSession.openFeed(driver);

        ListView list = main.findViewById(R.id.list_crushes);
        driver.until(() -> list.getAdapter() != null);
        assertEquals(2, rows(list));
        View danaRow = row(list, 0);
        assertEquals("Dana", name(danaRow));
        assertEquals("Shalom Avi", ((TextView) danaRow.findViewById(R.id.text_subtitle_cell_crushes)).getText().toString());
        assertEquals(View.VISIBLE, danaRow.findViewById(R.id.crush_receive_msg).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.crush_receive_msg).getVisibility());
        // A tap on the load-more footer after the last match opens nothing.
        list.performItemClick(row(list, 2), 2, 0);
        assertNull(shadowOf(main).getNextStartedActivity());

        list.performItemClick(danaRow, 0, 0);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatScreen.class.getName(), chat.getComponent().getClassName());
        assertTrue(chat.getStringExtra("EXTRA_MATCH_USER").contains(dana.id));

        // Made after the feed opened, which took many driver steps that each pause: the latest activity.
        match(FeedSession.user("Tali", "female"));
        ListAdapter before = list.getAdapter();
        ((InboxFragment) main.getFragmentManager().findFragmentById(R.id.right_menu_content)).onRefresh();
        driver.until(() -> list.getAdapter() != before);
        assertEquals(3, rows(list));
        assertEquals("Tali", name(row(list, 0)));
    }
}
