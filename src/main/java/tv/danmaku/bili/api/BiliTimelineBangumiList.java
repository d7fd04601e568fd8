/*
 * Parsed timetable plus the server date.
 */
package tv.danmaku.bili.api;

import java.util.ArrayList;
import java.util.Date;

public class BiliTimelineBangumiList {
    public ArrayList<BiliTimelineBangumi> mList = new ArrayList<BiliTimelineBangumi>();
    public Date mServerDate;

    /**
     * Usable only with a server date and at least one entry.
     */
    public boolean isValidResult() {
        return mServerDate != null && !mList.isEmpty();
    }
}
