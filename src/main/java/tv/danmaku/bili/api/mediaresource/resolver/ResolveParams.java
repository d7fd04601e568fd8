/*
 * Carries the inputs of one resolve request: the source name, the cid/vid/link identifiers, the
 * page, the expected quality and type tag, and request flags. Each field is tagged with its
 * BLBundle key and default for BLBundleObject's bundle and JSON serialization. LuaResolveApi
 * writes this object to JSON as the request passed to the Lua scripts. It is Parcelable through
 * CREATOR, which rebuilds the object from a Bundle read out of the parcel.
 */
package tv.danmaku.bili.api.mediaresource.resolver;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import tv.danmaku.bili.annotations.blbundle.BLBundleBoolField;
import tv.danmaku.bili.annotations.blbundle.BLBundleIntField;
import tv.danmaku.bili.annotations.blbundle.BLBundleObject;
import tv.danmaku.bili.annotations.blbundle.BLBundleStringField;

public class ResolveParams extends BLBundleObject {

    @BLBundleStringField(name = "user_agent")
    public String mUserAgent = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.7; rv:16.0) Gecko/20100101 Firefox/16.0";


    @BLBundleStringField(name = "from")
    public String mFrom;
    
    @BLBundleStringField(name = "cid")
    public String mCid;
    
    @BLBundleStringField(name = "vid")
    public String mVid;
    
    @BLBundleStringField(name = "link")
    public String mLink;

    @BLBundleStringField(name = "weblink")
    public String mWeb;

    @BLBundleStringField(name = "raw_vid")
    public String mRawVid;
    
    @BLBundleBoolField(defValue = false, name = "has_alias")
    public boolean mHasAlias;

    @BLBundleIntField(name = "avid")
    public int mAvid;

    @BLBundleIntField(defValue = 1, name = "page")
    public int mPage;

    @BLBundleIntField(defValue = 0, name = "expected_quality")
    public int mExpectedQuality;

    @BLBundleBoolField(defValue = false, name = "resolve_bili_cdn_play")
    public boolean mResolveBiliCdnPlay;

    @BLBundleBoolField(defValue = false, name = "request_from_downloader")
    public boolean mRequestFromDownloader;



    @BLBundleStringField(name = "expected_type_tag")
    public String mExpectedTypeTag;
    
    public ResolveParams() {
        
    }

    private ResolveParams(Parcel in) {
        // Expects the parcel's next value to be a Bundle. It is read with this class's loader and
        // then mapped onto the annotated fields.
        readFromBundle(in.readBundle(ResolveParams.class.getClassLoader()));
    }

    /**
     * Sets only the listed fields. mWeb, mExpectedQuality, mExpectedTypeTag and the two request
     * flags keep their Java field values.
     */
    public ResolveParams(String from, String cid, String vid, String rawVid, String link,
                         boolean hasAlias, int avid, int page) {
        mFrom = from;
        mCid = cid;
        mVid = vid;
        mLink = link;
        mRawVid = rawVid;
        mHasAlias = hasAlias;
        mAvid = avid;
        mPage = page;
    }

    public final boolean isEmptyCid() {
        // A cid of "0" counts as empty, like null or "". For example, "0" gives true and "42"
        // gives false.
        return TextUtils.isEmpty(mCid) || mCid.equalsIgnoreCase("0");
    }
    
    public final boolean isLive() {
        // The match is case-insensitive, so "LIVE" counts as live. A null or empty source gives
        // false instead of throwing.
        return TextUtils.isEmpty(mFrom) ? false : mFrom.equalsIgnoreCase("live");
    }

    public static final Parcelable.Creator<ResolveParams> CREATOR = new Parcelable.Creator<ResolveParams>() {

        @Override
        public ResolveParams createFromParcel(Parcel in) {
            return new ResolveParams(in);
        }

        @Override
        public ResolveParams[] newArray(int size) {
            return new ResolveParams[size];
        }

    };

}
