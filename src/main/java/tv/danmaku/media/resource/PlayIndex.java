/*
 * Describes how to play one resolved video: its source and format tags, stream URLs, playback
 * flags and an ordered list of segments whose durations lay them end to end on one timeline. Time
 * queries walk that list, summing durations to map a position to a segment index and an index to
 * its start or end time. Resolution goes through the Resolver interface, with static helpers that
 * retry it a set number of times. The object travels as a Bundle, inside a Parcel or as JSON; the
 * segment list is added under its own key by the overrides at the end.
 */
package tv.danmaku.media.resource;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.android.util.Assure;
import tv.danmaku.android.util.DebugLog;
import tv.danmaku.android.util.JSONParcelableHelper;
import tv.danmaku.bili.annotations.blbundle.BLBundleBoolField;
import tv.danmaku.bili.annotations.blbundle.BLBundleIntField;
import tv.danmaku.bili.annotations.blbundle.BLBundleLongField;
import tv.danmaku.bili.annotations.blbundle.BLBundleObject;
import tv.danmaku.bili.annotations.blbundle.BLBundleStringField;
import tv.danmaku.bili.annotations.blbundle.BLBundleStringMapField;

public final class PlayIndex extends BLBundleObject {

    /**
     * Source-specific lookup: resolve builds the whole index, resolveSegment re-resolves one
     * segment by its position, and getSimpleName names the resolver in error messages.
     */
    public interface Resolver {

        public abstract PlayIndex resolve(Context context) throws ResolveException;

        public abstract Segment resolveSegment(Context context, int segment) throws ResolveException;

        public abstract String getSimpleName();

        void setPlayIndex(PlayIndex playIndex);
    }

    public static final String TYPE_TAG__ANY = "any";
    public static final String TYPE_TAG__MP4 = "mp4";
    public static final String TYPE_TAG__FLV = "flv";

    public static final String TYPE_TAG__IQIYI_ANY = "iqiyi_any";
    public static final String TYPE_TAG__IQIYI_AV1 = "iqiyi_av1";
    public static final String TYPE_TAG__IQIYI_AV2 = "iqiyi_av2";
    public static final String TYPE_TAG__IQIYI_AV3 = "iqiyi_av3";
    public static final String TYPE_TAG__IQIYI_AV4 = "iqiyi_av4";

    public static final String TYPE_TAG__ANY_AV0 = "any_av1";
    public static final String TYPE_TAG__ANY_AV1 = "any_av2";
    public static final String TYPE_TAG__ANY_AV2 = "any_av3";

    public static final String FROM__SINA = "sina";
    public static final String FROM__QQ = "qq";
    public static final String FROM__YOUKU = "youku";
    public static final String FROM__SOHU = "sohu";
    public static final String FROM__TUDOU = "tudou";
    public static final String FROM__LETV = "letv";
    public static final String FROM__LIVE = "live";
    public static final String FROM__BILI = "bili";
    public static final String FROM__IQIYI = "iqiyi";
    public static final String FROM__DOWNLOADED = "downloaded";
    public static final String FROM__LOCAL = "local";
    public static final String FROM__6CN = "6cn";
    public static final String FROM__HTML5 = "html5";
    public static final String FROM__ALIAS = "alias";
    public static final String FROM__LINK = "link";
    public static final String FROM__UNKNOWN = "unknown";

    public static final String EXTRA_LETV_VID = "letv_vid";
    public static final String EXTRA_LETV_VTYPE = "letv_vtype";
    public static final String EXTRA_STREAM = "stream";

    @BLBundleStringField(name = "description")
    public String mDescription;

    @BLBundleLongField(name = "psedo_bitrate")
    public long mPseudoBitrate;

    @BLBundleStringField(name = "user_agent")
    public String mUserAgent;

    @BLBundleStringField(name = "normal_mrl")
    public String mNormalMrl;

    @BLBundleStringField(name = "index_mrl")
    public String mIndexMrl;

    /**
     * Segments in play order; this field carries no annotation and is stored under the
     * segment_list key by the bundle and JSON overrides below.
     */
    public ArrayList<Segment> mSegmentList = new ArrayList<Segment>();

    @BLBundleStringMapField(name = "extra_info")
    public Map<String, String> mExtraInfo = new HashMap<String, String>();

    @BLBundleBoolField(name = "is_downloaded")
    public boolean mIsDownloaded;

    @BLBundleBoolField(name = "is_stub")
    public boolean mIsStub;

    @BLBundleBoolField(name = "need_faad")
    public boolean mNeedFaad;

    @BLBundleBoolField(name = "need_ringbuf")
    public boolean mNeedRingbuf;

    @BLBundleBoolField(name = "need_membuf")
    public boolean mNeedMembuf;

    @BLBundleBoolField(name = "prefer_vlc")
    public boolean mPreferVlc;

    @BLBundleBoolField(name = "is_resolved", defValue = true)
    public boolean mIsResolved;

    @BLBundleStringField(name = "from")
    public String mFrom;

    @BLBundleStringField(name = "type_tag")
    public String mTypeTag;

    /**
     * Together with the period below, drives isExpired; -1 marks an unset parse time and a period
     * that never expires.
     */
    @BLBundleLongField(name = "parsed_milli", defValue = -1)
    public long mParsedMilli = -1;

    @BLBundleLongField(name = "available_period_milli", defValue = -1)
    public long mAvailablePeriodMilli = -1;

    public static final int LOCAL_PROXY_TYPE__NONE = 0;
    public static final int LOCAL_PROXY_TYPE__SINA_MP4 = 1;
    public static final int LOCAL_PROXY_TYPE__QQ_FLV = 3;

    @BLBundleIntField(name = "local_proxy_type", defValue = LOCAL_PROXY_TYPE__NONE)
    public int mLocalProxyType = LOCAL_PROXY_TYPE__NONE;

    public String mPrivateTypeTag;

    private static final String BUNDLE_SEGMENT_LIST = "segment_list";

    public PlayIndex() {

    }

    /**
     * Both tags are checked with Assure to be non-empty before being stored.
     */
    public PlayIndex(String from, String typeTag) {
        Assure.checkNotEmptyString(from);
        Assure.checkNotEmptyString(typeTag);

        mFrom = from;
        mTypeTag = typeTag;
    }

    public Segment getFirstSegment() {
        return mSegmentList.size() >= 1 ? mSegmentList.get(0) : null;
    }

    public String getFirstSegmentUrl() {
        Segment seg = getFirstSegment();
        if (seg == null || TextUtils.isEmpty(seg.mUrl))
            return null;

        return seg.mUrl;
    }

    /**
     * Returns a segment only when the list holds exactly one; otherwise null.
     */
    public Segment getSingleSegment() {
        return mSegmentList.size() == 1 ? mSegmentList.get(0) : null;
    }

    public String getSingleSegmentUrl() {
        Segment seg = getSingleSegment();
        if (seg == null || TextUtils.isEmpty(seg.mUrl))
            return null;

        return seg.mUrl;
    }

    /**
     * Passes the index straight to the list, so an out-of-range index throws from ArrayList.get.
     */
    public Segment getSegment(int segment) throws IndexOutOfBoundsException {
        if (mSegmentList == null)
            throw new IndexOutOfBoundsException("null segment list");

        return mSegmentList.get(segment);
    }

    /**
     * Averages over all segments: 8 times total bytes divided by total duration in whole
     * thousands, at least 1; e.g. 2,000,000 bytes over 120,000 gives 16,000,000 / 120 = 133,333.
     * Falls back to mPseudoBitrate when total size or total duration is zero.
     */
    public long getBitrate() {
        long totalSize = 0;
        long totalDuration = 0;

        for (Segment seg : mSegmentList) {
            totalSize += seg.mBytes;
            totalDuration += seg.mDuration;
        }

        return (totalDuration > 0 && totalSize > 0) ? 8 * totalSize
                / Math.max(1, totalDuration / 1000) : mPseudoBitrate;
    }

    public long getTotalDuration() {
        long total = 0;
        for (Segment seg : mSegmentList) {
            total += seg.mDuration;
        }
        return total;
    }

    /**
     * Returns the index of the segment whose span holds msec, -1 for an empty list, and the last
     * index for times at or past the end. With durations 10000, 20000, 15000: 25000 gives 1, 10000
     * gives 1 since a span excludes its end, 50000 gives 2.
     */
    public int getOrderByTime(long msec) {
        int order = 0;

        if (mSegmentList == null || mSegmentList.isEmpty())
            return -1;

        boolean found = false;
        long endTime = 0;
        for (Segment item : mSegmentList) {
            endTime += item.mDuration;
            if (msec < endTime) {
                found = true;
                break;
            }

            ++order;
        }

        if (!found) {
            order = mSegmentList.size() - 1;
        }
        return order;
    }

    /**
     * The end of a segment is the start of the next one, e.g. durations 10000, 20000 give
     * getEndTime(1) = 30000.
     */
    public int getEndTime(int order) {
        return getStartTime(order + 1);
    }

    /**
     * Sums the durations before order, so order 0 yields 0 and order 2 with durations 10000, 20000
     * yields 30000. An order larger than the list size skips the loop and also yields 0.
     */
    public int getStartTime(int order) {
        int start = 0;

        for (int i = 0; i < order && order <= mSegmentList.size(); ++i) {
            Segment segment = mSegmentList.get(i);
            start += segment.mDuration;
        }
        return start;
    }

    public boolean isSegmentListEmpty() {
        return mSegmentList == null || mSegmentList.isEmpty();
    }

    /**
     * A period of 0 means expired at once; a positive period means valid while the time since
     * mParsedMilli is between 0 and the period, e.g. with period 60000, parsed 30000 ago is valid,
     * 70000 ago is expired, and a parse time in the future also counts as expired.
     */
    public boolean isExpired() {
        boolean expired = true;
        long avaiablePeriodMilli = mAvailablePeriodMilli;

        if (avaiablePeriodMilli == 0)
            expired = true;
        else if (avaiablePeriodMilli < 0) // negative: never expires
            expired = false;
        else {
            long currentMilli = System.currentTimeMillis();
            long livedMilli = currentMilli - mParsedMilli;
            if (livedMilli >= 0 && livedMilli <= avaiablePeriodMilli)
                expired = false;
        }

        return expired;
    }

    public static final Parcelable.Creator<PlayIndex> CREATOR = new Parcelable.Creator<PlayIndex>() {
        @Override
        public PlayIndex createFromParcel(Parcel in) {
            return new PlayIndex(in);
        }

        @Override
        public PlayIndex[] newArray(int size) {
            return new PlayIndex[size];
        }
    };

    /**
     * Restores all fields from the Bundle stored in the parcel, using this class's loader so the
     * Segment entries can be rebuilt.
     */
    private PlayIndex(Parcel in) {
        readFromBundle(in.readBundle(PlayIndex.class.getClassLoader()));
    }

    public final boolean hasNormalMrl() {
        return !TextUtils.isEmpty(mNormalMrl);
    }

    public final boolean hasIndexMrl() {
        return !TextUtils.isEmpty(mIndexMrl);
    }

    /**
     * Playable with an index MRL plus at least one segment, or with a normal MRL alone.
     */
    public final boolean isPlayable() {
        return ((!TextUtils.isEmpty(mIndexMrl) && !mSegmentList.isEmpty()) || !TextUtils
                .isEmpty(mNormalMrl));
    }

    /**
     * Makes times - 1 guarded attempts, treating a null index or empty segment list as a failure,
     * logging it and sleeping delayMills before the next try; the last attempt is unguarded so its
     * ResolveException reaches the caller. With times 3: two tries with sleeps, then a third that
     * throws on failure. A times of 1 or less makes one unguarded attempt.
     */
    public static PlayIndex resolveWithRetry(Context context, Resolver resolver, int times, long delayMills)
            throws ResolveException, InterruptedException {
        for (int i = 0; i < times - 1; ++i) {
            try {
                PlayIndex playIndex = resolver.resolve(context);
                if (playIndex == null || playIndex.mSegmentList == null
                        || playIndex.mSegmentList.isEmpty()) {
                    throw new ResolveException("empty play index " + resolver.getSimpleName());
                }

                return playIndex;
            } catch (ResolveException e) {
                DebugLog.printStackTrace(e);
                Thread.sleep(delayMills);
            }
        }

        PlayIndex playIndex = resolver.resolve(context);
        if (playIndex == null || playIndex.mSegmentList == null || playIndex.mSegmentList.isEmpty()) {
            throw new ResolveException("empty play index " + resolver.getSimpleName());
        }

        return playIndex;
    }

    /**
     * Same scheme as resolveWithRetry for one segment, with a null segment as the failure case,
     * but each retry follows at once without sleeping.
     */
    public static Segment resolveSegmentWithRetry(Context context, Resolver resolver, PlayIndex playIndex, int segment,
            int times)
                    throws ResolveException {
        for (int i = 0; i < times - 1; ++i) {
            try {
                Segment seg = resolver.resolveSegment(context, segment);
                if (seg == null)
                    throw new ResolveException("empty Segment");

                return seg;
            } catch (ResolveException e) {
                DebugLog.printStackTrace(e);
            }
        }

        Segment seg = resolver.resolveSegment(context, segment);
        if (seg == null)
            throw new ResolveException("empty Segment");

        return seg;
    }

    @Override
    public void writeToBundle(Bundle bundle) {
        super.writeToBundle(bundle);

        bundle.putParcelableArrayList(BUNDLE_SEGMENT_LIST, mSegmentList);
    }

    /**
     * Bundle.getParcelableArrayList returns null when the key is absent, leaving mSegmentList
     * null; isSegmentListEmpty, getSegment and getOrderByTime check for that.
     */
    @Override
    public void readFromBundle(Bundle bundle) {
        super.readFromBundle(bundle);

        mSegmentList = bundle.getParcelableArrayList(BUNDLE_SEGMENT_LIST);
    }

    @Override
    public void readFromJSONObject(JSONObject jo) throws JSONException {
        super.readFromJSONObject(jo);

        // Passes a new empty list as the default for the segment array.
        mSegmentList = JSONParcelableHelper.readArrayListFromJSONObject(jo, BUNDLE_SEGMENT_LIST, Segment.class,
                new ArrayList<Segment>());
    }

    @Override
    public void writeToJSONObject(JSONObject jo) throws JSONException {
        super.writeToJSONObject(jo);

        JSONParcelableHelper.writeArrayListToJSONObject(jo, BUNDLE_SEGMENT_LIST, mSegmentList);
    }
}
