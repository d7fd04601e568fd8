/*
 * Describes one playable resource as an ordered list of segments, each with a URL, a byte count
 * and a duration, plus tags for its source and type, playback MRLs, a validity window and
 * per-player codec settings. All of the time arithmetic walks the segment list from the first
 * entry: bitrate, total duration, start and end times, and the lookup from a position to a
 * segment. Annotated fields carry the bundle key names used by the BLBundleObject base, and the
 * Parcel constructor fills an instance through readFromParcel. Resolver implementations build
 * instances from a Context and report failure with ResolveException.
 */
package com.zennelia.tv.tvplayer.player.media.resource;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bilibili.PlayIndexCreator;
import com.bilibili.Preconditions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import tv.danmaku.android.annotations.blbundle.BLBundleBoolField;
import tv.danmaku.android.annotations.blbundle.BLBundleIntField;
import tv.danmaku.android.annotations.blbundle.BLBundleLongField;
import tv.danmaku.android.annotations.blbundle.BLBundleObject;
import tv.danmaku.android.annotations.blbundle.BLBundleStringField;
import tv.danmaku.android.annotations.blbundle.BLBundleStringMapField;
import tv.danmaku.android.annotations.blbundle.BLBundleTypedListField;

public final class PlayIndex extends BLBundleObject {
    public static interface Interruptible {

        public abstract void await()
                throws InterruptedException;
    }

    /**
     * resolve builds a whole index, while resolveSegment fetches the single segment at index i;
     * both signal failure by throwing ResolveException rather than returning null.
     */
    public static interface Resolver {

        public abstract PlayIndex resolve(Context context)
                throws ResolveException;

        public abstract Segment resolveSegment(Context context, int i)
                throws ResolveException;

        public abstract String getName();

        public abstract void setIndex(PlayIndex playindex);
    }

    /**
     * The -1 time fields make isExpired report the index as never expiring until a period is set,
     * and proxy type 0 equals PROXY_TYPE_NONE.
     */
    public PlayIndex() {
        mSegmentList = new ArrayList();
        mExtraInfo = new HashMap();
        mParsedMilli = -1L;
        mAvailablePeriodMilli = -1L;
        mLocalProxyType = 0;
        mPlayerCodecConfigList = new ArrayList();
    }

    /**
     * The defaults are set first so that the lists and the map already exist before readFromParcel
     * runs.
     */
    public PlayIndex(Parcel parcel) {
        mSegmentList = new ArrayList();
        mExtraInfo = new HashMap();
        mParsedMilli = -1L;
        mAvailablePeriodMilli = -1L;
        mLocalProxyType = 0;
        mPlayerCodecConfigList = new ArrayList();
        readFromParcel(parcel);
    }

    /**
     * Both tags pass through Preconditions.checkNotEmpty before mFrom and mTypeTag are assigned.
     */
    public PlayIndex(String from, String type) {
        mSegmentList = new ArrayList();
        mExtraInfo = new HashMap();
        mParsedMilli = -1L;
        mAvailablePeriodMilli = -1L;
        mLocalProxyType = 0;
        mPlayerCodecConfigList = new ArrayList();

        Preconditions.checkNotEmpty(from);
        Preconditions.checkNotEmpty(type);

        mFrom = from;
        mTypeTag = type;
    }

    /**
     * An empty list gives null instead of the IndexOutOfBoundsException that get(0) would throw.
     */
    public Segment getFirstSegment() {
        if(mSegmentList.size() >= 1)
            return mSegmentList.get(0);
        else
            return null;
    }

    /**
     * A segment with a null or empty URL is reported as null, the same as having no segment, so
     * callers need to test only one value.
     */
    public String getFirstSegmentUrl() {
        Segment segment = getFirstSegment();
        if(segment != null && !TextUtils.isEmpty(segment.mUrl))
            return segment.mUrl;
        else
            return null;
    }

    /**
     * Unlike getFirstSegment, this returns a segment only when the list holds exactly one; zero
     * segments, or two or more, give null.
     */
    public Segment getOnlySegment() {
        if(mSegmentList.size() == 1)
            return mSegmentList.get(0);
        else
            return null;
    }


    public String getOnlySegmentUrl() {
        Segment segment = getOnlySegment();
        if(segment != null && !TextUtils.isEmpty(segment.mUrl))
            return segment.mUrl;
        else
            return null;
    }

    /**
     * An index outside the list throws from ArrayList.get; a null list throws explicitly with its
     * own message.
     */
    public Segment getSegment(int i)
            throws IndexOutOfBoundsException {
        if(mSegmentList != null)
            return mSegmentList.get(i);
        else
            throw new IndexOutOfBoundsException("null segment list");
    }

    public boolean hasNoSegments() {
        return mSegmentList == null || mSegmentList.isEmpty();
    }

    /**
     * Adds up all the bytes and all the durations, with durations taken as milliseconds. For
     * example, 1,000,000 bytes over 10,000 ms gives 8,000,000,000 / 10,000 = 800,000 bits per second.
     */
    public long getBitrate() {
        long duration = 0L;
        long bytes = 0L;
        for(Iterator iterator = mSegmentList.iterator(); iterator.hasNext();) {
            Segment segment = (Segment) iterator.next();
            bytes += segment.mBytes;
            duration += segment.mDuration;
        }

        // If either total is zero, the segment figures cannot give a rate, so mPseudoBitrate is
        // returned; this also avoids dividing by zero.
        if(duration > 0L && bytes > 0L)
            return (8000L * bytes) / duration;
        else
            return mPseudoBitrate;
    }

    /**
     * Sums the durations of segments 0 to i-1, stopping at the list size. With durations 10, 20
     * and 30, i=2 gives 30, i=5 gives 60, and i=0 or a negative i gives 0.
     */
    public int getDurationBefore(int i) {
        int duration = 0;
        for(int k = 0; k < i && k < mSegmentList.size(); k++) {
            Segment segment = mSegmentList.get(k);
            duration += segment.mDuration;
        }

        return duration;
    }

    /**
     * The end of segment i is the start of segment i+1; with durations 10, 20 and 30, segment 1
     * ends at 30.
     */
    public int getSegmentEndTime(int i) {
        return getDurationBefore(i + 1);
    }

    /**
     * Returns the index of the segment that contains the position. With durations 10, 20 and 30,
     * position 25 gives 1. A boundary such as position 10 belongs to the next segment, so it also gives 1.
     */
    public int getSegmentIndexAt(long position) {
        if(mSegmentList != null && !mSegmentList.isEmpty()) {
            boolean found = false;
            long start = 0L;
            int i = 0;
            for(Iterator iterator = mSegmentList.iterator(); iterator.hasNext();) {
                Segment segment = (Segment) iterator.next();
                long end = start + segment.mDuration;
                start = end;

                if(position < end) {
                    found = true;
                    break;
                }

                i++;
            }

            // A position at or beyond the total duration maps to the last segment; with durations
            // 10, 20 and 30, position 70 gives 2. A negative position gives 0.
            if(!found)
                i = mSegmentList.size() - 1;
            return i;
        } else {
            // -1 means the list is null or empty.
            return -1;
        }
    }

    public long getTotalDuration() {
        long duration = 0L;
        for(Iterator iterator = mSegmentList.iterator(); iterator.hasNext();) {
            Segment segment = (Segment) iterator.next();
            duration += segment.mDuration;
        }

        return duration;
    }

    /**
     * mAvailablePeriodMilli decides the result: 0 means always expired, a negative value means
     * never, and a positive value means valid while the wall-clock time since mParsedMilli lies
     * between 0 and the period. With a period of 60000 and a parse 30000 ms ago, the index is not
     * expired. A parse time in the future makes the elapsed time negative, so the index counts as
     * expired.
     */
    public boolean isExpired() {
        boolean expired = true;
        long elapsed;
        if(mAvailablePeriodMilli != 0L) {
            if(mAvailablePeriodMilli < 0L) {
                expired = false;
            } else {
                elapsed = System.currentTimeMillis() - mParsedMilli;
                if(elapsed >= 0L && elapsed <= mAvailablePeriodMilli)
                    expired = false;
            }
        }
        return expired;

    }

    public final boolean hasIndexMrl() {
        return !TextUtils.isEmpty(mIndexMrl);
    }

    public final boolean hasNormalMrl() {
        return !TextUtils.isEmpty(mNormalMrl);
    }

    /**
     * Playable when an index MRL comes with at least one segment, or when a normal MRL exists on
     * its own; an index MRL with an empty segment list is not enough.
     */
    public final boolean hasPlayableSource() {
        boolean playable;
        if((!hasIndexMrl() || mSegmentList.isEmpty()) && !hasNormalMrl())
            playable = false;
        else
            playable = true;
        return playable;
    }

    @BLBundleStringField(name = "user_agent")
    public String mUserAgent;

    @BLBundleStringField(name = "index_mrl")
    public String mIndexMrl;

    @BLBundleStringField(name = "normal_mrl")
    public String mNormalMrl;

    @BLBundleBoolField(name = "is_downloaded")
    public boolean mIsDownloaded;

    @BLBundleBoolField(name = "prefer_vlc")
    public boolean mPreferVlc;

    /**
     * getBitrate falls back to this value when the segments lack byte counts or durations.
     */
    @BLBundleLongField(name = "psedo_bitrate")
    public long mPseudoBitrate;

    @BLBundleStringField(name = "description")
    public String mDescription;

    @BLBundleBoolField(name = "is_stub")
    public boolean mIsStub;

    @BLBundleTypedListField(name = "segment_list")
    public ArrayList<Segment> mSegmentList;

    @BLBundleStringMapField(name = "extra_info")
    public Map<String, String> mExtraInfo;

    @BLBundleStringField(name = "from")
    public String mFrom;

    @BLBundleStringField(name = "type_tag")
    public String mTypeTag;

    /**
     * The only instance field here without a bundle annotation.
     */
    public String mSource;

    /**
     * Start of the validity window checked by isExpired, as wall-clock milliseconds; -1 matches
     * the constructors' default.
     */
    @BLBundleLongField(name = "parsed_milli", defValue = -1L)
    public long mParsedMilli;

    /**
     * Length of the validity window: negative means the index never expires, and 0 means it is
     * always expired.
     */
    @BLBundleLongField(name = "available_period_milli", defValue = -1L)
    public long mAvailablePeriodMilli;

    /**
     * The bundle default is true, but the constructors do not set this field, so a newly built
     * instance starts as false.
     */
    @BLBundleBoolField(name = "is_resolved", defValue = true)
    public boolean mIsResolved;

    /**
     * Compared against the PROXY_TYPE_ constants; 0 is the default from every constructor.
     */
    @BLBundleIntField(name = "local_proxy_type", defValue = 0)
    public int mLocalProxyType;

    @BLBundleTypedListField(name = "player_codec_config_list")
    public ArrayList<PlayerCodecConfig> mPlayerCodecConfigList;
    public static final String ALIAS = "alias";
    public static final String ANY = "any";
    public static final String ANY_AV1 = "any_av1";
    public static final String ANY_AV2 = "any_av2";
    public static final String ANY_AV3 = "any_av3";
    public static final String BILI = "bili";
    public static final String DOWNLOADED = "downloaded";
    public static final String FLV = "flv";
    public static final String HTML5 = "html5";
    public static final String IQIYI = "iqiyi";
    public static final String IQIYI_ANY = "iqiyi_any";
    public static final String IQIYI_AV1 = "iqiyi_av1";
    public static final String IQIYI_AV2 = "iqiyi_av2";
    public static final String IQIYI_AV3 = "iqiyi_av3";
    public static final String IQIYI_AV4 = "iqiyi_av4";
    public static final String LETV = "letv";
    public static final String LETV_VID = "letv_vid";
    public static final String LETV_VTYPE = "letv_vtype";
    public static final String LINK = "link";
    public static final String LIVE = "live";
    public static final String LOCAL = "local";
    public static final String MP4 = "mp4";
    public static final int PROXY_TYPE_HTTP = 1;
    public static final int PROXY_TYPE_NONE = 0;
    public static final int PROXY_TYPE_SOCKS = 3;
    public static final String PPTV = "pptv";
    public static final String QQ = "qq";
    public static final String SIX_CN = "6cn";
    public static final String SOHU = "sohu";
    public static final String SINA = "sina";
    public static final String STREAM = "stream";
    public static final String TUDOU = "tudou";
    public static final String UNKNOWN = "unknown";
    public static final String YOUKU = "youku";
    /**
     * These strings are the same as the annotation names on mPlayerCodecConfigList and
     * mSegmentList.
     */
    private static final String PLAYER_CODEC_CONFIG_LIST_KEY = "player_codec_config_list";
    private static final String SEGMENT_LIST_KEY = "segment_list";

    /**
     * Android looks up this static CREATOR field to rebuild a PlayIndex from a Parcel.
     */
    public static final Parcelable.Creator<PlayIndex> CREATOR = new PlayIndexCreator();
}
