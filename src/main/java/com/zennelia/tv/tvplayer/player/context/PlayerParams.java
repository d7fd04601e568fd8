/*
 * Holds what one playback needs: resolve inputs, the resolved media resource, the cmt host and
 * port, display metadata, a segment cursor, codec settings, danmaku settings and extra string
 * data. Annotated fields are stored through the BLBundleObject base, to which writeTo and readFrom
 * delegate. Across processes the object travels as a Parcel holding a single Bundle. The segment
 * methods read mMediaResource.mPlayIndex.mSegmentList and move the mVodSegmentToPlay cursor, so
 * mMediaResource must be set before they are called. getResolveParams creates the ResolveParams
 * lazily, so the description, validity, episode and tid queries never see it as null.
 */
package com.zennelia.tv.tvplayer.player.context;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.zennelia.tv.tvplayer.player.media.resource.PlayIndex;
import com.zennelia.tv.tvplayer.player.media.resource.ResolveParams;
import com.zennelia.tv.tvplayer.player.media.resource.Segment;
import com.bilibili.PlayerParamsCreator;
import com.bilibili.Preconditions;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

import tv.danmaku.android.annotations.blbundle.BLBundleBoolField;
import tv.danmaku.android.annotations.blbundle.BLBundleFloatField;
import tv.danmaku.android.annotations.blbundle.BLBundleIntField;
import tv.danmaku.android.annotations.blbundle.BLBundleLongField;
import tv.danmaku.android.annotations.blbundle.BLBundleObject;
import tv.danmaku.android.annotations.blbundle.BLBundleObjectField;
import tv.danmaku.android.annotations.blbundle.BLBundleStringField;
import tv.danmaku.android.annotations.blbundle.BLBundleStringMapField;

public class PlayerParams extends BLBundleObject {

    public static final int DEFAULT_UNSET = -1;

    /**
     * The two tid values, 34 and 15, for which isSpecialTid returns true.
     */
    private static final int TID_PRIMARY = 34;
    private static final int TID_SECONDARY = 15;

    private static final String BUNDLE_KEY_OWNER = "bundle_key_owner";
    private static final String BUNDLE_KEY_MOVIE = "bundle_key_movie";

    /**
     * May stay null after reading a bundle; go through getResolveParams, which creates it on first
     * use.
     */
    @BLBundleObjectField(name = "resolve_params")
    public ResolveParams mResolveParams;

    /**
     * The segment methods dereference this and its mPlayIndex without a null check, so both must
     * be present before they are called; toDescription alone tolerates a null here.
     */
    @BLBundleObjectField(name = "media_resource")
    public MediaResource mMediaResource;

    @BLBundleStringField(name = "cmt_host")
    public String mCmtHost;

    @BLBundleIntField(name = "cmt_port")
    public int mCmtPort;

    @BLBundleStringField(name = "title")
    public String mTitle;

    @BLBundleStringField(name = "author")
    public String mAuthor;

    @BLBundleStringField(name = "cover_url")
    public String mCover;

    /**
     * Index of the segment to play; -1 means none chosen yet. getCurrentSegment rejects -1, but
     * advanceSegment moves it to 0 when the list is non-empty.
     */
    @BLBundleIntField(defValue = -1, name = "vod_segment_to_play")
    public int mVodSegmentToPlay = -1;

    @BLBundleIntField(name = "vod_stream_to_play")
    public int mVodStreamToPlay;

    @BLBundleLongField(defValue = 0, name = "resume_position")
    public long mResumePosition;

    //播放器配置
    @BLBundleIntField(defValue = 0, name = "player_orientation")
    public int mPlayerOrientation = 0;

    @BLBundleIntField(defValue = 0, name = "codec_skip_loop_filter")
    public int mCodecSkipLoopFilter = 0;

    @BLBundleIntField(defValue = 0, name = "vout_view_type")
    public int mVoutViewType = 0;

    @BLBundleIntField(defValue = 0, name = "vlc_surface_format")
    public int mVlcSurfaceFormat = 0;

    @BLBundleIntField(defValue = 0, name = "codec_mode")
    public int mCodecMode = 0;

    @BLBundleBoolField(name = "enable_opensl_es")
    public boolean mEnableOpenSLES;

    @BLBundleBoolField(name = "keep_player_in_background")
    public boolean mKeepPlayerInBackground;

    @BLBundleBoolField(name = "auto_mode_use_player_for_m3u8")
    public boolean mAutoModeUseAndroidPlayerForM3U8;

    //local play
    @BLBundleBoolField(name = "local_only")
    public boolean mLocalOnly;

    @BLBundleIntField(name = "player_completion_action")
    public int mPlayerCompletionAction = 2;
    /**
     * Unlike the fields around it, this carries no bundle annotation, as do mExtraFlag, mSeenKeys
     * and mResolveParamsArray.
     */
    public boolean mAutoAdvance = false;


    public boolean mExtraFlag;

    @BLBundleBoolField(name = "danmaku_block_bottom")
    public boolean mDanmakuBlockBottom;

    @BLBundleBoolField(name = "danmaku_block_top")
    public boolean mDanmakuBlockTop;

    @BLBundleBoolField(name = "danmaku_block_guest")
    public boolean mDanmakuBlockGuest;

    @BLBundleBoolField(name = "danmaku_block_to_left")
    public boolean mDanmakuBlockToLeft;

    @BLBundleBoolField(name = "danmaku_block_to_right")
    public boolean mDanmakuBlockToRight;

    @BLBundleBoolField(name = "danmaku_block_colorful")
    public boolean mDanmakuBlockColorful;

    @BLBundleBoolField(name = "danmaku_monospaced")
    public boolean mDanmakuMonospaced;

    @BLBundleBoolField(name = "danmaku_text_style_bold")
    public boolean mDanmakuTextStyleBold;

    @BLBundleBoolField(name = "danmaku_duplicate_merging")
    public boolean mDanmakuDuplicateMerging;

    @BLBundleBoolField(name = "danmaku_force_gpu_render")
    public boolean mDanmakuForceGpuRender;

    @BLBundleBoolField(name = "danmaku_hide_by_default")
    public boolean mDanmakuHideByDefault;

    /**
     * The -1 defaults on these int settings mark them as unset.
     */
    @BLBundleIntField(defValue = -1, name = "danmaku_text_style")
    public int mDanmakuTextStyle = -1;

    @BLBundleIntField(defValue = -1, name = "danmaku_max_on_screen")
    public int mDanmakuMaxOnScreen = -1;

    @BLBundleIntField(defValue = -1, name = "danmaku_engine")
    public int mDanmakuEngine = -1;

    @BLBundleBoolField(defValue = true, name = "danmaku_dfm_hardware_acc")
    public boolean mDanmakuDFMHardwareAcc = true;

    /**
     * The defaults 0.9 and 0.8 match DANMAKU_TEXT_SIZE_SCALE_DEFAULT and
     * DANMAKU_STROKE_WIDTH_SCALE_DEFAULT in PlayerStrategy.
     */
    @BLBundleFloatField(defValue = 0.9f, name = "danmaku_textsize_scale_factor")
    public float mDanmakuTextSizeScaleFactor = 0.9f;

    @BLBundleFloatField(defValue = 0.8f, name = "danmaku_stroke_width_scaling")
    public float mDanmakuStorkeWidthScaling = 0.8f;

    /**
     * The default of 1.0 matches DURATION_FACTOR_DEFAULT and ALPHA_FACTOR_DEFAULT in
     * PlayerStrategy.
     */
    @BLBundleFloatField(defValue = 1.0f, name = "danmaku_duration_factor")
    public float mDanmakuDurationFactor = 1.0f;

    @BLBundleFloatField(defValue = 1.0f, name = "danmaku_alpha_factor")
    public float mDanmakuAlphaFactor = 1.0f;

    @BLBundleStringMapField(name = "extra_data")
    public Map<String, String> mExtraData;
    public HashSet<String> mSeenKeys = new HashSet<>();


    /**
     * Used by PlayerParamsCreator; the creator argument is ignored and all work is done by the
     * private Parcel constructor.
     */
    public PlayerParams(Parcel parcel, PlayerParamsCreator creator) {
        this(parcel);
    }

    public PlayerParams() {
    }

    /**
     * Reads one Bundle using this class's loader so that nested Parcelable values can be rebuilt,
     * then lets readFrom fill the annotated fields.
     */
    private PlayerParams(Parcel parcel) {
        Bundle bundle = parcel.readBundle(PlayerParams.class.getClassLoader());
        this.readFrom(bundle);
    }

    /**
     * Both bounds are checked before indexing. With 3 segments, indices 0 to 2 pass, while -1 or 3
     * fail the precondition instead of reaching List.get.
     */
    public final Segment getCurrentSegment() {
        PlayIndex index = mMediaResource.mPlayIndex;
        Preconditions.checkArgument(mVodSegmentToPlay >= 0);
        Preconditions.checkArgument(mVodSegmentToPlay < index.mSegmentList.size());
        return index.mSegmentList.get(mVodSegmentToPlay);
    }

    /**
     * Has the same preconditions as getCurrentSegment, so it fails while the cursor is still -1.
     */
    public final String getCurrentUrl() {
        Segment segment = this.getCurrentSegment();
        return segment.mUrl;
    }

    public final int getSegmentCount() {
        return mMediaResource.mPlayIndex.mSegmentList.size();
    }

    /**
     * With 3 segments, index 1 gives 2 < 3, which is true, and index 2 gives false; at -1, any
     * non-empty list yields true.
     */
    public final boolean hasNextSegment() {
        PlayIndex index = mMediaResource.mPlayIndex;
        return mVodSegmentToPlay + 1 < index.mSegmentList.size();
    }

    /**
     * Never moves past the last index, so repeated calls at the end are no-ops and the cursor
     * stays valid.
     */
    public final void advanceSegment() {
        if (this.hasNextSegment()) {
            mVodSegmentToPlay++;
        }
    }

    /**
     * Only the upper bound is checked, so a cursor of -1 also returns true when the list is
     * non-empty.
     */
    public final boolean hasSegmentToPlay() {
        PlayIndex index = mMediaResource.mPlayIndex;
        return mVodSegmentToPlay < index.mSegmentList.size();
    }

    /**
     * Goes through getResolveParams, so a missing ResolveParams is first created empty rather than
     * causing a null dereference.
     */
    public final boolean isResolveParamsValid() {
        return !this.getResolveParams().hasNoCid();
    }

    /**
     * Synchronized so that concurrent first callers all receive the same lazily created instance.
     */
    public final synchronized ResolveParams getResolveParams() {
        if (mResolveParams == null) {
            mResolveParams = new ResolveParams();
        }
        return mResolveParams;
    }

    /**
     * The count is used only on the first call; a later call returns the first array unchanged, so
     * asking for 4 and then 2 still yields length 4. The slots start as null.
     */
    public ResolveParams[] getResolveParamsArray(int count) {
        if (mResolveParamsArray == null) {
            mResolveParamsArray = new ResolveParams[count];
        }
        return mResolveParamsArray;
    }

    public ResolveParams[] mResolveParamsArray;

    /**
     * Locale.US keeps the number formatting the same on any device locale. The mrl is empty when
     * there is no media resource.
     */
    public final String toDescription() {
        ResolveParams params = this.getResolveParams();
        String mrl = mMediaResource == null ? "" : mMediaResource.mPlayIndex.mNormalMrl;
        return String.format(Locale.US, "av=%d, p=%d, from=%s, vid=%s, cid=%s, mrl=%s",
                params.mAvid, params.mPage, params.mFrom,
                params.mVid, params.mCid, mrl);
    }

    public final boolean hasPageInfo() {
        ResolveParams params = this.getResolveParams();
        return params.isLive();
    }

    /**
     * An episode id of 0 or below counts as no episode.
     */
    public final boolean hasEpisode() {
        ResolveParams params = this.getResolveParams();
        return params.mEpisodeId > 0;
    }

    /**
     * Matches only tid 15 or 34.
     */
    public final boolean isSpecialTid() {
        ResolveParams params = this.getResolveParams();
        return params.mTid == TID_SECONDARY || params.mTid == TID_PRIMARY;
    }

    //序列化
    @Override
    public void writeTo(Bundle bundle) {
        super.writeTo(bundle);
    }

    @Override
    public void readFrom(Bundle bundle) {
        super.readFrom(bundle);
    }


    /**
     * Android's Parcelable mechanism looks for this public static field named CREATOR when
     * rebuilding the object from a Parcel.
     */
    public static final Parcelable.Creator<PlayerParams> CREATOR = new PlayerParamsCreator();

}
