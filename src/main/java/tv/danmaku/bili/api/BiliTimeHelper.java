package tv.danmaku.bili.api;

import java.util.Calendar;

public class BiliTimeHelper {
    /**
     * The local calendar at a time in milliseconds.
     */
    public static Calendar getCalendar(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }
}
