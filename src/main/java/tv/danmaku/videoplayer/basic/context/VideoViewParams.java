/*
 * Carries video view settings and media resolve parameters, serves them to the player through
 * several interfaces, and writes part of them to a Parcel. obtainResolveParams lazily creates the
 * ResolveResourceParams that getType, the URL hook, the media-codec check and the expected quality
 * all read. The segment loader, the IJK media-codec flag, the Tencent override and the resolve
 * array are not written to the parcel, so a copy rebuilt from a Parcel holds their initial values.
 */
package tv.danmaku.videoplayer.basic.context;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.bilibili.lib.media.resolver.params.ResolveResourceParams;
import com.bilibili.lib.media.resource.MediaResource;

import tv.danmaku.videoplayer.basic.resolvers.IDanmakuResolverParams;
import tv.danmaku.videoplayer.basic.resolvers.IMediaResourceResolverParams;
import tv.danmaku.videoplayer.basic.resolvers.IPlayerSDKParams;
import tv.danmaku.videoplayer.basic.resolvers.IVideoParamsResolverParams;
import tv.danmaku.videoplayer.basic.utils.PlayerTranslator;
import tv.danmaku.videoplayer.core.media.android.ISegmentResolver;
import tv.danmaku.videoplayer.core.media.resource.MediaSource;
import tv.danmaku.videoplayer.core.videoview.IVideoParams;

public class VideoViewParams implements Parcelable, IDanmakuResolverParams, IMediaResourceResolverParams, IPlayerSDKParams, IVideoParamsResolverParams, IVideoParams {

    public static final String PREF_KEY_PLAYER_COMPLETION_ACTION = "pref_player_completion_action_key3";

    public boolean mHideNavigation;

    public VideoViewParams() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order here must match the reads in the Parcel constructor field for field, or
        // every later value is read from the wrong bytes.
        dest.writeInt(this.mCodecMode);
        dest.writeByte(this.mEnableOpenSLES ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mAutoModeUseAndroidPlayerForM3U8 ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mVoutViewType);
        dest.writeInt(this.mCodecSkipLoopFilter);
        // writeParcelable also accepts null and readParcelable gives it back as null, so a missing
        // resolve params or media resource survives the round trip.
        dest.writeParcelable(this.mResolveParams, flags);
        dest.writeParcelable(this.mMediaResource, flags);
        dest.writeByte(this.mLocalOnly ? (byte) 1 : (byte) 0);
        dest.writeInt(this.mPlayerCompletionAction);
        dest.writeByte(this.mKeepPlayerInBackground ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mHideNavigation ? (byte) 1 : (byte) 0);
    }

    protected VideoViewParams(Parcel in) {
        this.mCodecMode = in.readInt();
        this.mEnableOpenSLES = in.readByte() != 0;
        this.mAutoModeUseAndroidPlayerForM3U8 = in.readByte() != 0;
        this.mVoutViewType = in.readInt();
        this.mCodecSkipLoopFilter = in.readInt();
        // The class loader of each target type is passed so the parcel can find and instantiate
        // that class when reading.
        this.mResolveParams = in.readParcelable(ResolveResourceParams.class.getClassLoader());
        this.mMediaResource = in.readParcelable(MediaResource.class.getClassLoader());
        this.mLocalOnly = in.readByte() != 0;
        this.mPlayerCompletionAction = in.readInt();
        this.mKeepPlayerInBackground = in.readByte() != 0;
        this.mHideNavigation = in.readByte() != 0;
    }

    /**
     * Parcelable requires this static CREATOR; it rebuilds instances through the protected Parcel
     * constructor.
     */
    public static final Creator<VideoViewParams> CREATOR = new Creator<VideoViewParams>() {
        @Override
        public VideoViewParams createFromParcel(Parcel source) {
            return new VideoViewParams(source);
        }

        @Override
        public VideoViewParams[] newArray(int size) {
            return new VideoViewParams[size];
        }
    };
    public ISegmentResolver mSegmentLoader;
    public int mCodecMode = 0;
    public boolean mCodecIJKMediaCodec = false;
    public boolean mEnableOpenSLES;
    public boolean mAutoModeUseAndroidPlayerForM3U8;
    public int mVoutViewType = 0;
    public int mCodecSkipLoopFilter = 0;
    public boolean mIsForceDisableTencentPlayer;
    public ResolveResourceParams mResolveParams;
    public ResolveResourceParams[] mResolveParamsArray;
    public MediaResource mMediaResource;
    public boolean mLocalOnly;
    public boolean mKeepPlayerInBackground;
    public int mPlayerCompletionAction = 0;

    @Override
    public boolean isEnableOpenSLES() {
        return this.mEnableOpenSLES;
    }

    @Override
    public int getVoutViewType() {
        return this.mVoutViewType;
    }

    @Override
    public int isCodecSkipLoopFilter() {
        return this.mCodecSkipLoopFilter;
    }

    @Override
    public boolean keepInBackground() {
        return this.mKeepPlayerInBackground;
    }

    @Override
    public MediaSource getMediaSource() {
        // Returns null when there is no media resource; otherwise it translates the resource's a_4
        // result through PlayerTranslator.
        return mMediaResource == null ? null : PlayerTranslator.translate(mMediaResource.a_4());
    }

    public MediaResource getMediaResource() {
        return mMediaResource;
    }

    /**
     * Synchronized, so concurrent first callers share a single lazily created instance; after the
     * first call it never returns null.
     */
    @Override
    public final synchronized ResolveResourceParams obtainResolveParams() {
        if (mResolveParams == null) {
            mResolveParams = new ResolveResourceParams();
        }
        return mResolveParams;
    }

    /**
     * The count is used only on the first call; later calls return the existing array whatever
     * count is passed, so calling with 3 and then 5 still returns an array of length 3. New slots
     * start as null.
     */
    public ResolveResourceParams[] obtainResolveParamsArray(int count) {
        if (mResolveParamsArray == null) {
            mResolveParamsArray = new ResolveResourceParams[count];
        }
        return mResolveParamsArray;
    }

    public ResolveResourceParams[] getResolveParamsArray() {
        return mResolveParamsArray;
    }

    /**
     * Does nothing until obtainResolveParamsArray has created the array. Each append copies into a
     * new array one longer, so an array of length 2 becomes length 3 with the new entry at index
     * 2.
     */
    public void appendResolveResourceParam(ResolveResourceParams resolveResourceParams) {
        if (mResolveParamsArray != null) {
            ResolveResourceParams[] tmpArray = new ResolveResourceParams[mResolveParamsArray.length + 1];
            System.arraycopy(mResolveParamsArray, 0, tmpArray, 0, mResolveParamsArray.length);
            tmpArray[tmpArray.length - 1] = resolveResourceParams;
            mResolveParamsArray = tmpArray;
        }
    }

    @Override
    public int getType() {
        // b is tested before d, so when both are true the type is 1; when neither is true it is 0.
        return obtainResolveParams().b() ? 1 : obtainResolveParams().d() ? 2 : 0;
    }

    @Override
    public boolean isEnableTencentPlayer() {
        // Enabled only when not forced off and mFrom equals "qq" ignoring case; a null mFrom
        // yields false because equalsIgnoreCase returns false for null.
        return !mIsForceDisableTencentPlayer
                && obtainResolveParams() != null
                && "qq".equalsIgnoreCase(obtainResolveParams().mFrom);
    }

    @Override
    public String applyUriHookForIjkPlayer(@NonNull String resUrl) {
        if (obtainResolveParams().b() && !obtainResolveParams().e()) {
            resUrl = "ijklivehook:" + resUrl;
        } else if (obtainResolveParams().d()) {
            resUrl = "async:" + resUrl;
        } else if (resUrl.startsWith("http://")) {
            resUrl = "async:ijkhttphook:" + resUrl;
        }
        return resUrl;
    }

    @Override
    public boolean isEnableMediaCodecHandleResolutionChange() {
        // Uses the same condition as the first branch of applyUriHookForIjkPlayer, so the two stay
        // in step only if both are changed together.
        return obtainResolveParams().b() && !obtainResolveParams().e();
    }

    @Override
    public int getExpectedQuality() {
        return obtainResolveParams().mExpectedQuality;
    }

    @Override
    public ISegmentResolver getSegmentLoader() {
        return mSegmentLoader;
    }
}
