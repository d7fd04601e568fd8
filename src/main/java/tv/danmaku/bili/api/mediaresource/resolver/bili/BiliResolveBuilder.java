/*
 * Builds a play-index URL on interface.bilibili.com for one cid and resolves it into a PlayIndex.
 * Setters return this for chaining and only change state; buildIndexUri reads platform, type,
 * quality and the CDN flag when called. resolvePlayIndex fetches the index through BiliResolveApi.
 * It may then overwrite the VSL tag with one picked by matching provider quirks, and only
 * afterwards builds the index MRL, whose scheme comes from that tag. The builder's mutable state
 * is shared across these calls, so a builder reused after resolvePlayIndex keeps the tag the quirk
 * check set.
 */
package tv.danmaku.bili.api.mediaresource.resolver.bili;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.bilibili.tv.R;

import java.util.Locale;

import tv.danmaku.bili.api.BiliApi;
import tv.danmaku.bili.api.mediaresource.MediaOptions;
import tv.danmaku.bili.api.mediaresource.quirks.BiliQuirks;
import tv.danmaku.bili.api.mediaresource.quirks.LetvQuirks;
import tv.danmaku.bili.api.mediaresource.quirks.SinaQuirks;
import tv.danmaku.bili.api.mediaresource.resolver.ResolveParams;
import tv.danmaku.ijk.media.player.pragma.DebugLog;
import tv.danmaku.media.resource.PlayIndex;
import tv.danmaku.media.resource.ResolveException;

public class BiliResolveBuilder {
    private static final String TAG = "BiliResolveBuilder";

    /**
     * Fixed at construction and always added last as the "cid" query parameter.
     */
    private final String mCid;

    private String mFrom;
    private String mVslTag;
    private String mTypeTag;
    
    /**
     * A null or empty quality leaves the "quality" parameter out of the URL.
     */
    private MediaOptions.Quality mQuality = null;
    protected MediaOptions.UserAgent mUserAgent = null;

    private Platform mPlatform = Platform.None;
    private Type mType = Type.None;
    private boolean mEnableBiliCdnPlay;

    public BiliResolveBuilder(String cid) {
        mCid = cid;
    }

    /**
     * Copies only the cid, the CDN flag and the source from params. Platform, type, quality and
     * user agent remain unset until their setters are called.
     */
    public BiliResolveBuilder(ResolveParams params, String typeTag, String vslTag) {
        this(params.mCid);
        setEnableBiliCdnPlay(params.mResolveBiliCdnPlay);
        setFrom(params.mFrom);
        setTypeTag(typeTag);
        setVslTag(vslTag);
    }

    public final BiliResolveBuilder setPlatform(Platform platform) {
        mPlatform = platform;
        return this;
    }

    public final BiliResolveBuilder setType(Type type) {
        mType = type;
        return this;
    }

    public final BiliResolveBuilder setQuality(MediaOptions.Quality quality) {
        mQuality = quality;
        return this;
    }

    public final BiliResolveBuilder setUserAgent(MediaOptions.UserAgent ua) {
        mUserAgent = ua;
        return this;
    }

    public final BiliResolveBuilder setEnableBiliCdnPlay(boolean enableCdn) {
        mEnableBiliCdnPlay = enableCdn;
        return this;
    }

    public final BiliResolveBuilder setVslTag(String tag) {
        mVslTag = tag;
        return this;
    }

    public final String getVslTag() {
        return mVslTag;
    }

    public final BiliResolveBuilder setTypeTag(String tag) {
        mTypeTag = tag;
        return this;
    }

    public final String getTypeTag() {
        return mTypeTag;
    }

    public final MediaOptions.UserAgent getUserAgent() {
        return mUserAgent;
    }

    public final MediaOptions.Quality getQuality() {
        return mQuality;
    }

    public final BiliResolveBuilder setFrom(String from) {
        mFrom = from;
        return this;
    }

    public final String getFrom() {
        return mFrom;
    }

    public final Uri buildIndexUri() {
        Uri.Builder builder = Uri.parse("http://interface.bilibili.com").buildUpon();
        builder.appendQueryParameter("appkey", BiliApi.QP_APPKEY__VALUE);
        if(mEnableBiliCdnPlay) {
            // The CDN flag chooses only the path, v_cdn_play instead of playurl. The query
            // parameters are the same either way.
            builder.path("v_cdn_play");
        } else {
            builder.path("playurl");
        }

        if (!Platform.isEmpty(mPlatform)) {
            builder.appendQueryParameter("platform", mPlatform.mName);
        }

        if (!Type.isEmpty(mType)) {
            builder.appendQueryParameter("type", mType.mName);
        }

        if (!MediaOptions.Quality.isEmpty(mQuality)) {
            builder.appendQueryParameter("quality", String.valueOf(mQuality.mId));
        }

        builder.appendQueryParameter("cid", mCid);

        return builder.build();
    }

    public final String buildIndexUrl() {
        return buildIndexUri().toString();
    }

    public final String buildIndexMrl() {
        String mrl;
        // Without a VSL tag there is no index MRL, and null is returned.
        if (TextUtils.isEmpty(mVslTag)) {
            mrl = null;
        } else {
            final String pseudoAccess = String.format(Locale.US, "http/%s://", mVslTag);
            mrl = buildIndexUrl().replace("http://", pseudoAccess);
        }
        return mrl;
    }

    public PlayIndex resolvePlayIndex(Context context) throws ResolveException {
        String indexUrl = buildIndexUrl();
        String userAgent = mUserAgent == null ? null : mUserAgent.mName;
        PlayIndex playIndex = BiliResolveApi.resolvePlayIndexByIndexUrl(context, mFrom, mTypeTag, indexUrl, userAgent);
        // The ring buffer flag is set on every index this method resolves, whatever quirk matches.
        playIndex.mNeedRingbuf = true;

        // The quirks are checked in order letv, sina, bili, and the first match wins. When none
        // matches, the tag given by the constructor or setter stays in place.
        if (LetvQuirks.isMatched(playIndex)) {
            setVslTag("letv");
            DebugLog.i(TAG, "BiliResolveBuilder" + " apply quirk: letv");
        } else if (SinaQuirks.isMatched(playIndex)) {
            setVslTag("sina");
            DebugLog.i(TAG, "BiliResolveBuilder" + " apply quirk: sina");
        } else if (BiliQuirks.isMatched(playIndex)) {
            setVslTag("vsl");
            DebugLog.i(TAG, "BiliResolveBuilder" + " apply quirk: bili");
        } else {
            DebugLog.i(TAG, "BiliResolveBuilder" + " apply quirk: NONE");
        }

        // Built after the quirk check so that the MRL uses the tag just chosen.
        playIndex.mIndexMrl = buildIndexMrl();

        // Only a single-segment index gets a direct normal MRL. With several segments, mNormalMrl
        // is left as the fetch returned it.
        if (playIndex.mSegmentList.size() == 1) {
            playIndex.mNormalMrl = playIndex.getSingleSegmentUrl();
        }

        // Only the Mp4 type gets the MP4 label. None and any other value are described as FLV.
        if (mType == Type.Mp4) {
            playIndex.mDescription = context.getString(R.string.PlayerMediaType_BiliMp4);
        } else {
            playIndex.mDescription = context.getString(R.string.PlayerMediaType_BiliFlv);
        }

        return playIndex;
    }

    /**
     * None carries a null name, so isEmpty is true for it and the platform parameter is omitted. A
     * null Platform counts as empty too.
     */
    public static enum Platform {
        None(null),
        Android("android"),
        Ios("ios");
        
        private Platform(String name) {
            mName = name;
        }
        
        public final String mName;
        
        public static boolean isEmpty(Platform pf) {
            return pf == null || TextUtils.isEmpty(pf.mName);
        }
    }

    /**
     * As with Platform, None or null counts as empty and leaves the "type" query parameter out.
     */
    public static enum Type {
        None(null),
        Mp4("mp4");

        private Type(String name) {
            mName = name;
        }
        
        public final String mName;
        
        public static boolean isEmpty(Type type) {
            return type == null || TextUtils.isEmpty(type.mName);
        }
    }
}
