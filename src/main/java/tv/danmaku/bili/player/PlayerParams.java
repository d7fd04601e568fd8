package tv.danmaku.bili.player;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

import tv.danmaku.android.util.Assure;
import tv.danmaku.bili.annotations.blbundle.BLBundleBoolField;
import tv.danmaku.bili.annotations.blbundle.BLBundleFloatField;
import tv.danmaku.bili.annotations.blbundle.BLBundleIntField;
import tv.danmaku.bili.annotations.blbundle.BLBundleLongField;
import tv.danmaku.bili.annotations.blbundle.BLBundleObject;
import tv.danmaku.bili.annotations.blbundle.BLBundleObjectField;
import tv.danmaku.bili.annotations.blbundle.BLBundleStringField;
import tv.danmaku.bili.api.mediaresource.resolver.ResolveParams;
import tv.danmaku.media.MediaResource;
import tv.danmaku.media.resource.PlayIndex;
import tv.danmaku.media.resource.Segment;

/**
 * Playback options kept as BLBundle-annotated fields. The Parcel form holds one Bundle, which
 * readFromBundle turns back into these fields.
 */
public class PlayerParams extends BLBundleObject {
    /**
     * Play all segments
     */
    public static final int SEGMENT_PLAY_ALL = -1;

    // Danmaku related preferences
    public static final String PREF_KEY_DANMAKU_BLOCK_TOP = "danmaku_block_top";
    /**
     * Each key is the same as the bundle name of the matching field below, e.g.
     * "danmaku_block_bottom". Rename both together.
     */
    public static final String PREF_KEY_DANMAKU_BLOCK_BOTTOM = "danmaku_block_bottom";
    public static final String PREF_KEY_DANMAKU_BLOCK_TOLEFT = "danmaku_block_to_left";
    public static final String PREF_KEY_DANMAKU_BLOCK_TORIGHT = "danmaku_block_to_right";
    public static final String PREF_KEY_DANMAKU_BLOCK_GUEST = "danmaku_block_guest";
    public static final String PREF_KEY_DANMAKU_BLOCK_COLORFUL = "danmaku_block_colorful";
    public static final String PREF_KEY_DANMAKU_MAX_ON_SCREEN = "danmaku_max_on_screen";
    public static final String PREF_KEY_DANMAKU_TEXTSIZE_SCALE_FACTOR = "danmaku_textsize_scale_factor";
    public static final String PREF_KEY_DANMAKU_ALPHA_FACTOR = "danmaku_alpha_factor";
    public static final String PREF_KEY_DANMAKU_DURATION_FACTOR = "danmaku_duration_factor";

    /**
     * Parcelable requires this static field to be named CREATOR.
     */
    public static final Parcelable.Creator<PlayerParams> CREATOR = new Parcelable.Creator<PlayerParams>() {
        @Override
        public PlayerParams createFromParcel(Parcel source) {
            return new PlayerParams(source);
        }

        @Override
        public PlayerParams[] newArray(int size) {
            return new PlayerParams[size];
        }
    };

    public PlayerParams() {
        super();
    }

    /**
     * Private, so Parcels are only unpacked through CREATOR.
     */
    private PlayerParams(Parcel source) {
        // Giving this class's loader lets the Bundle rebuild nested app objects such as
        // MediaResource.
        Bundle bundle = source.readBundle(PlayerParams.class.getClassLoader());
        this.readFromBundle(bundle);
    }

    /****************************************************************
     *
     *  Local only
     *
     ****************************************************************/

    // Play offline video only
    @BLBundleBoolField(name = "local_only")
    public boolean mLocalOnly;

    @BLBundleStringField(name = "title")
    public String mTitle;

    @BLBundleBoolField(name = "auto_mode_use_player_for_m3u8")
    public boolean mAutoModeUseAndroidPlayerForM3U8;

    /****************************************************************
     *
     *  Global configuration options
     *
     ****************************************************************/

    /**
     * Codec/playback mode
     */
    @BLBundleIntField(name = "codec_mode", defValue = 0)
    public int mCodecMode = 0;

    /** Whether to use the Android player */
    @BLBundleBoolField(name = "codec_enable_android_media_player", defValue = true)
    public boolean mCodecAndroidMediaPlayer = true;

    /**
     * Whether to use VLC in the MediaCodec direct mode
     */
    @BLBundleBoolField(name = "codec_enable_media_codec_direct", defValue = true)
    public boolean mCodecVLCMediaCodecDirect = true;

    /** Whether to use VLC mediacodec mode */
    @BLBundleBoolField(name = "codec_enable_media_codec", defValue = false)
    public boolean mCodecVLCMediaCodec = false;

    /**
     * Whether to use VLC OpenMaxIL
     */
    @BLBundleBoolField(name = "codec_enable_openmax_il", defValue = false)
    public boolean mCodecVLCOpenMaxIL = false;

    /** Display surface mode of VLC */
    @BLBundleIntField(name = "vlc_surface_format", defValue = 0)
    public int mVlcSurfaceFormat = 0;

    /** Loop filter skipped for CPU performance */
    @BLBundleIntField(name = "codec_skip_loop_filter", defValue = 0)
    public int mCodecSkipLoopFilter = 0;

    /** Whether to enable OpenSLES* */
    @BLBundleBoolField(name = "enable_opensl_es")
    public boolean mEnableOpenSLES;

    /** Enable log of VLC */
    @BLBundleBoolField(name = "vlc_enable_log")
    public boolean mVlcEnableLog;


    /****************************************************************
     *
     * Streaming media configuration options
     *
     ****************************************************************/

    @BLBundleIntField(name = "play_mode", defValue = 8)
    public int mPlayMode = PlayerStrategy.getDefaultPlayMode();

    /**
     * Hide the navigation bar
     */
    @BLBundleBoolField(name = "hide_navigation")
    public boolean mHideNavigation;

    /**
     * Let the player engine keep on playing in the background
     */
    @BLBundleBoolField(name = "keep_player_in_background")
    public boolean mKeepPlayerInBackground;

    /**
     * A boolean variable that indicates whether or not to display barrage in
     * the default state
     */
    @BLBundleBoolField(name = "danmaku_hide_by_default")
    public boolean mDanmakuHideByDefault;

    /**
     * Barrage display engine
     */
    @BLBundleIntField(name = "danmaku_engine", defValue = -1)
    public int mDanmakuEngine = -1;

    /**
     * Maximum number of barrages on screen
     */
    @BLBundleIntField(name = "danmaku_max_on_screen", defValue = -1)
    public int mDanmakuMaxOnScreen = -1;

    /**
     * True to disable the barrage TTF font
     */
    @BLBundleBoolField(name = "danmaku_disable_danmaku_ttf")
    public boolean mDanmakuDisableDanmakuTtf;

    /**
     * Set the scaling factor for the barrage text size
     */
    @BLBundleFloatField(name = "danmaku_textsize_scale_factor", defValue = 1.0f)
    public float mDanmakuTextSizeScaleFactor = 1.0f;

    /**
     * Set the scaling factor for the barrage duration
     */
    @BLBundleFloatField(name = "danmaku_duration_factor", defValue = 1.0f)
    public float mDanmakuDurationFactor = 1.0f;

    /**
     * Set the scaling factor for barrage alpha
     */
    @BLBundleFloatField(name = "danmaku_alpha_factor", defValue = 1.0f)
    public float mDanmakuAlphaFactor = 1.0f;

    /**
     * Set the style to be shown on the barrage text
     */
    @BLBundleIntField(name = "danmaku_text_style", defValue = -1)
    public int mDanmakuTextStyle = -1;

    /**
     * True if you need to use Bold config font
     */
    @BLBundleBoolField(name = "danmaku_text_style_bold")
    public boolean mDanmakuTextStyleBold;

    /**
     * True if you need to block out on top
     */
    @BLBundleBoolField(name = "danmaku_block_top")
    public boolean mDanmakuBlockTop;

    /**
     * True if you need to block out on the bottom
     */
    @BLBundleBoolField(name = "danmaku_block_bottom")
    public boolean mDanmakuBlockBottom;

    /**
     * True if you need to block out on the left
     */
    @BLBundleBoolField(name = "danmaku_block_to_left")
    public boolean mDanmakuBlockToLeft;

    /**
     * True if you need to block out on the right
     */
    @BLBundleBoolField(name = "danmaku_block_to_right")
    public boolean mDanmakuBlockToRight;

    /**
     * True if you need to block out barrages from guests
     */
    @BLBundleBoolField(name = "danmaku_block_guest")
    public boolean mDanmakuBlockGuest;

    /**
     * True if you need to block out on the color barrage
     */
    @BLBundleBoolField(name = "danmaku_block_colorful")
    public boolean mDanmakuBlockColorful;

    /**
     * Unlike the other danmaku flags, this defaults to true. defValue and the initializer must
     * stay equal.
     */
    @BLBundleBoolField(name = "danmaku_disable_alpha" , defValue = true)
    public boolean mDanmakuDisableAlpha = true;

    /**
     * Specify whether to force GPU rendering of barrages
     */
    @BLBundleBoolField(name = "danmaku_force_gpu_render")
    public boolean mDanmakuForceGpuRender;

    @BLBundleObjectField(name = "media_resource")
    public MediaResource mMediaResource;

    @BLBundleObjectField(name = "resolve_params")
    public ResolveParams mResolveParams;

    @BLBundleIntField(name = "vod_stream_to_play")
    public int mVodStreamToPlay;

    /**
     * Defaults to -1, the same value as SEGMENT_PLAY_ALL. getCurrentSegment rejects it, so set a
     * real index before asking for the current segment.
     */
    @BLBundleIntField(name = "vod_segment_to_play", defValue = -1)
    public int mVodSegmentToPlay = -1;

    @BLBundleLongField(name = "resume_position", defValue = 0)
    public long mResumePosition;

    /**
     * Needs mMediaResource with a play index, and 0 <= mVodSegmentToPlay < segment count. With 3
     * segments, only indices 0 to 2 pass the Assure checks.
     */
    public final Segment getCurrentSegment() {
        PlayIndex playIndex = mMediaResource.mPlayIndex;

        Assure.checkTrue(mVodSegmentToPlay >= 0);
        Assure.checkTrue(mVodSegmentToPlay < playIndex.mSegmentList.size());

        return playIndex.mSegmentList.get(mVodSegmentToPlay);
    }

    public final String getCurrentSegmentUrl() {
        return getCurrentSegment().mUrl;
    }

    /**
     * Needs mMediaResource and its play index to be set.
     */
    public final int getSegmentCount() {
        return mMediaResource.mPlayIndex.mSegmentList.size();
    }

    /**
     * With 3 segments, index 1 gives 2 < 3 (true) and index 2 gives 3 < 3 (false). From -1 it is
     * true for any non-empty list.
     */
    public final boolean hasNextSegment() {
        PlayIndex playIndex = mMediaResource.mPlayIndex;
        return mVodSegmentToPlay + 1 < playIndex.mSegmentList.size();
    }

    /**
     * Does nothing at the last segment, so the index never goes past size - 1. From -1 it moves to
     * 0.
     */
    public final void moveToNextSegment() {
        if (hasNextSegment()) {
            mVodSegmentToPlay++;
        }
    }

    
    public final boolean isBeyondLastSegment() {
        PlayIndex playIndex = mMediaResource.mPlayIndex;
        return mVodSegmentToPlay >= playIndex.mSegmentList.size();
    }

    /**
     * @return true if the cid of played video is empty
     */
    public final boolean isEmptyCid() {
        // Goes through obtainResolveParams, so it never sees null, though it may create
        // ResolveParams as a side effect. The same holds for isLive.
        return obtainResolveParams().isEmptyCid();
    }

    /**
     * Created lazily so callers always get an object. It is synchronized so that concurrent first
     * calls share one instance instead of each storing its own.
     */
    public final synchronized ResolveParams obtainResolveParams() {
        if (mResolveParams == null) {
            mResolveParams = new ResolveParams();
        }
        return mResolveParams;
    }

    /**
     * When mMediaResource is set, its mPlayIndex must also be set. Without a resource, mrl is the
     * empty string.
     */
    public final String getMediaInfoLine() {
        ResolveParams resolveParams = obtainResolveParams();
        String mrl = (null == mMediaResource) ? "" : mMediaResource.mPlayIndex.mNormalMrl;

        // Locale.US keeps the %d numbers in ASCII digits whatever the device locale is, so the
        // line reads the same on every device.
        return String.format(Locale.US, "av=%d, p=%d, from=%s, vid=%s, cid=%s, mrl=%s",
                resolveParams.mAvid, resolveParams.mPage, resolveParams.mFrom, resolveParams.mVid, resolveParams.mCid,
                mrl);
    }

    public final boolean isLive() {
        return obtainResolveParams().isLive();
    }

}
