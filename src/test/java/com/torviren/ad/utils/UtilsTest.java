/*
 * Checks Utils' duration formatting and the query parameters addParams appends to an ad request
 * URL. It runs under Robolectric for the application context and the Build values.
 */
package com.torviren.ad.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void formatsDurationsAndAddsRequestParams() {
        // 3900 s is 1 h 5 min 0 s, shown as 1:05:00. Below an hour only minutes and seconds
        // appear, so 125 s gives 2:05.
        assertEquals("1:05:00", Utils.buildString(3900));
        assertEquals("1:15:10", Utils.buildString(4510));
        assertEquals("2:05", Utils.buildString(125));
        assertEquals("0:07", Utils.buildString(7));
        // Zero seconds yields null, not 0:00.
        assertNull(Utils.buildString(0));
        // 90061 s is 1 day, 1 h, 1 min and 1 s, so formatTime adds a day part; 59 s keeps only
        // mm:ss.
        assertEquals("1d 01:01:01", Utils.formatTime(90061));
        assertEquals("00:59", Utils.formatTime(59));

        Context context = RuntimeEnvironment.getApplication();
        String url = Utils.addParams("http://localhost/ad?appid=a", context, "idfa-1", true);
        // The prefix check stops at network=, and the next check resumes after it, so the network
        // value itself is left unchecked.
        assertTrue(url, url.startsWith("http://localhost/ad?appid=a&idfa=idfa-1&osvers=" + Build.VERSION.RELEASE + "&network="));
        assertTrue(url, url.contains("&package=" + context.getPackageName() + "&native=true&te=true&appname="));
    }
}
