/*
 * Holds one playable piece of a video: its URL, duration, byte size, optional meta and backup
 * URLs, and free-form string extras. The public constructors that take values all chain down to
 * the four-argument one. The Parcel constructor, used by CREATOR, rebuilds an instance by handing
 * the parcel's bundle to readFromBundle, which fills the annotated fields.
 */
package tv.danmaku.media.resource;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import tv.danmaku.bili.annotations.blbundle.BLBundleIntField;
import tv.danmaku.bili.annotations.blbundle.BLBundleObject;
import tv.danmaku.bili.annotations.blbundle.BLBundleStringField;
import tv.danmaku.bili.annotations.blbundle.BLBundleStringMapField;

public class Segment extends BLBundleObject {
    public Segment() {
    }

    public Segment(Parcel parcel) {
        // The class loader lets the bundle unmarshal any Parcelable values it holds when the
        // fields are read back.
        readFromBundle(parcel.readBundle(Segment.class.getClassLoader()));
    }

    /**
     * Duration and byte size default to 0 and the meta URL to null. With zero sizes,
     * PlayIndex.getBitrate falls back to the pseudo bitrate.
     */
    public Segment(String url) {
        this(url, 0);
    }

    /**
     * The int is the duration. The byte size defaults to 0 and the meta URL to null.
     */
    public Segment(String url, int i) {
        this(url, i, 0);
    }

    public Segment(String url, int duration, int byteSize) {
       this(url, duration, byteSize, null);
    }

    /**
     * mBackupUrl is not set on this path. It stays null unless a bundle read or a direct
     * assignment fills it.
     */
    public Segment(String url, int duration, int byteSize, String metaUrl) {

        mUrl = url;
        mDuration = duration;
        mBytes = byteSize;
        mMetaUrl = metaUrl;
    }

    /**
     * Copies the URL, duration, bytes and meta URL only. mExtraInfo starts as a new empty map, not
     * a copy.
     */
    public Segment(Segment segment) {
        this(segment.mUrl, segment.mDuration, segment.mBytes, segment.mMetaUrl);
    }

    public String getUrl()
    {
        return mUrl;
    }

    @BLBundleStringField(name = "url")
    public String mUrl;

    @BLBundleIntField(name = "duration", defValue = 0)
    public int mDuration;

    @BLBundleIntField(name = "bytes", defValue = 0)
    public int mBytes;

    /**
     * The field initializer runs on every construction path, so a new Segment starts with an
     * empty, non-null map.
     */
    @BLBundleStringMapField(name = "extra_info")
    public Map<String, String> mExtraInfo = new HashMap();

    @BLBundleStringField(name = "meta_url")
    public String mMetaUrl;

    @BLBundleStringField(name = "backup_url")
    public String mBackupUrl;


    /**
     * Each parcel goes through the Parcel constructor.
     */
    public static final Parcelable.Creator<Segment> CREATOR = new Parcelable.Creator<Segment>() {
        @Override
        public Segment createFromParcel(Parcel source) {
            return new Segment(source);
        }

        @Override
        public Segment[] newArray(int size) {
            return new Segment[size];
        }
    };

}
