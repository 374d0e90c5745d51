package com.evroren.lib.utils.date;

import java.util.Calendar;

/**
 * Date helpers for the chat list.
 */
public class AppDateUtils {

    /**
     * True when both times fall on the same calendar day in the device's time zone.
     */
    public static boolean hasSameDate(long firstMillis, long secondMillis) {
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(firstMillis);
        Calendar second = Calendar.getInstance();
        second.setTimeInMillis(secondMillis);
        return first.get(Calendar.ERA) == second.get(Calendar.ERA)
                && first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }
}
