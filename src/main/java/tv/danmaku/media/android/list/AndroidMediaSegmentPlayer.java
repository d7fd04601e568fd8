/*
 * Wraps the Android media player so that it plays one segment of a multi-segment video and reports
 * positions on the whole video's timeline. setSegment records the segment's order and its start
 * time within the whole, then hands a data source to the base player. getCurrentPosition later
 * adds that start time to the base player's position. Until setSegment is called, hasSegment is
 * false and positions read as -1.
 */
package tv.danmaku.media.android.list;

import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;

import tv.danmaku.android.util.DebugLog;
import tv.danmaku.media.android.AndroidMediaPlayer;
import tv.danmaku.media.resource.Segment;

public class AndroidMediaSegmentPlayer extends AndroidMediaPlayer {
    public static String TAG = AndroidMediaSegmentPlayer.class.getName();

    public final int getOrder() {
        return mOrder;
    }

    public final long getStartTime() {
        return this.mStartTime;
    }

    public final Segment getSegment() {
        return mSegment;
    }

    /**
     * A preferred URL with the file scheme is passed as a plain filesystem path; otherwise the
     * segment's mUrl is used as the data source.
     */
    public final void setSegment(int order, long startTime, Segment segment) throws IllegalArgumentException, IllegalStateException, IOException {
        mOrder = order;
        mStartTime = startTime;
        mSegment = segment;
        String url;
        url = segment.getPreferredUrl();
        DebugLog.dfmt(TAG, "set item [%d] %d(%d) %s", order, startTime, segment.mDuration, url);
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (!TextUtils.isEmpty(scheme) && scheme.equalsIgnoreCase("file")) {
            super.setDataSource(uri.getPath());
        } else {
            super.setDataSource(segment.mUrl);
        }
    }

    public final boolean hasSegment() {
        return mSegment != null ? true : false;
    }

    @Override
    public long getCurrentPosition() {
        final long NOT_VALID_POSITION = -1;
        if (mSegment == null) {
            return NOT_VALID_POSITION;
        }

        long currPos = super.getCurrentPosition();
        if (currPos == NOT_VALID_POSITION)
            return NOT_VALID_POSITION;
        long duration = super.getDuration();
        if (duration <= 0)
            return NOT_VALID_POSITION;

        // past the end of a later segment: report the raw position
        if (mOrder > 0 && super.isPrepared() && currPos - duration >= 0)
            return currPos;
        // Shifts the player's in-segment position onto the whole timeline, e.g. a start time of
        // 120000 plus a position of 5000 gives 125000.
        return mStartTime + super.getCurrentPosition();
    }

    public void setSegmentSourceName(String name) {
        mSourceName = name;
    }

    private int mOrder = -1;
    private long mStartTime;
    private Segment mSegment;

    private String mSourceName;
}
