/*
 * Starts the tutorial on fresh servers and checks three things: the pager has one page per entry
 * in R.array.tutorial_texts, each page shows its text, and the back button finishes the screen.
 */
package com.evroren.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Html;

import com.velrotor.ui.AppDriver;
import com.velrotor.ui.R;
import com.velrotor.ui.SignInFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The tutorial pages, one per tutorial text, and back out of it. */
@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    @Test
    public void tutorialShowsEveryPageAndCloses() {
        SignInFixture.freshServers();
        AppDriver driver = new AppDriver();
        TutorialActivity tutorial = driver.start(TutorialActivity.class, new Intent());
        String[] texts = tutorial.getResources().getStringArray(R.array.tutorial_texts);
        ViewPager pager = tutorial.findViewById(R.id.tutorial_view_pager);
        assertEquals(texts.length, pager.getAdapter().getCount());
        for (int i = 0; i < texts.length; i++) {
            // Passing false switches pages without the scroll animation, so only the text has to
            // be waited for.
            pager.setCurrentItem(i, false);
            // Newlines become <br /> before Html.fromHtml, so the expected string matches the page
            // text after HTML rendering, including tags and entities.
            String page = Html.fromHtml(texts[i].replace("\n", "<br />")).toString();
            assertTrue("page " + i, driver.until(() -> AppDriver.texts(tutorial).contains(page)));
        }
        tutorial.findViewById(R.id.button_lovers_back).performClick();
        assertTrue(tutorial.isFinishing());
    }
}
