/*
 * Singleton holding one shared PrettyTime formatter that renders dates as relative phrases.
 */
package com.evroren.lib.utils.date;

import java.util.Date;

import org.ocpsoft.prettytime.PrettyTime;

public class AppPrettyTime {

    public static AppPrettyTime getInstance() {
        return Loader.INSTANCE;
    }

    private static class Loader {
        static volatile AppPrettyTime INSTANCE = new AppPrettyTime();
    }

    private PrettyTime prettyTime;

    private AppPrettyTime() {
        prettyTime = new PrettyTime();
    }

    public String getPrettyTime(Date date) {
        return prettyTime.format(date);
    }

    /**
     * Both arguments are summed into one epoch-millisecond instant, e.g. 1000 and 500 give
     * Date(1500).
     */
    public String getPrettyTime(long currentTime, long date) {
        return prettyTime.format(new Date(currentTime+date));
    }
}
