/*
 * One timetable entry parsed from the timeline API, with its last update turned into milliseconds
 * for calendar use.
 */
package tv.danmaku.bili.api;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * One bangumi of the broadcast timetable.
 */
public class BiliTimelineBangumi {
    public int mSpid;
    public String mTitle;
    public String mCover;
    public String mBangumiCount;
    /** The last update, in milliseconds. */
    public long mLastUpdate;
    public long mAttention;

    public void setJSONDataFromTimelineApi(JSONObject jData) {
        mSpid = jData.optInt("spid");
        mTitle = BiliApi.UnescapeXML(jData.optString("title"));
        mCover = BiliApi.UnescapeXML(jData.optString("cover"));
        // Kept as the raw text, not parsed as a number.
        mBangumiCount = jData.optString("bgmcount");
        // Seconds to milliseconds in long arithmetic: 1400000000 becomes 1400000000000; a missing
        // value gives 0.
        mLastUpdate = jData.optLong("lastupdate") * 1000;
        mAttention = jData.optLong("attention");
    }

    public Calendar getCalendar() {
        return BiliTimeHelper.getCalendar(mLastUpdate);
    }
}
