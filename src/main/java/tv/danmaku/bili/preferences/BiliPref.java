/*
 * Integer and boolean codes for the player preferences, plus the legacy video-quality codes.
 * BiliPrefHelper uses them as fallback defaults and as the source and target values when it
 * migrates old settings.
 */
package tv.danmaku.bili.preferences;

public class BiliPref {

    /**
     * Legacy key and its codes 0 to 4. BiliPrefHelper.updatePreference reads them and maps each
     * code onto a media-source and codec-mode pair.
     */
    public static final String DeprecatedKey_ChooseVideoQuality = "ChooseVideoQuality";
    public static final int DeprecatedPref_ChooseVideoQuality_LowAuto   = 0;
    public static final int DeprecatedPref_ChooseVideoQuality_HighAuto  = 1;
    public static final int DeprecatedPref_ChooseVideoQuality_HighV2HW  = 2;
    public static final int DeprecatedPref_ChooseVideoQuality_SysHW     = 3;
    public static final int DeprecatedPref_ChooseVideoQuality_LowSW     = 4;

    /* tri-state */
    public static final int Pref_Common3ST_Auto             = 0;
    public static final int Pref_Common3ST_ForceEnabled     = 1;
    public static final int Pref_Common3ST_ForceDisabled    = 2;


    /**
     * Media-source codes are spaced by 100, so Auto, Low and High are 0, 100 and 200. They are not
     * interchangeable with the codec-mode codes below.
     */
    public static final int Pref_Player_MediaSource_Auto            = 0;
    public static final int Pref_Player_MediaSource_LowQuality      = 100;
    public static final int Pref_Player_MediaSource_HighQuality     = 200;

    /**
     * Custom (10000) lies outside the 0 to 3 range used by the other codec modes.
     */
    public static final int Pref_Player_CodecMode_Custom            = 10000;
    public static final int Pref_Player_CodecMode_Auto              = 0;
    public static final int Pref_Player_CodecMode_VLCSW             = 1;
    public static final int Pref_Player_CodecMode_VLCHW             = 2;
    public static final int Pref_Player_CodecMode_AndroidHW         = 3;

    /**
     * Fallbacks that the BiliPrefHelper boolean getters return when the matching key has not been
     * stored.
     */
    public static final boolean Pref_Player_CodecAndroidMediaPlayer_Default         = true;
    public static final boolean Pref_Player_CodecVLCMediaCodecDirect_Default        = true;
    public static final boolean Pref_Player_CodecVLCMediaCodec_Default              = false;
    public static final boolean Pref_Player_CodecVLCOpenMaxIL_Default              = false;

    /**
     * Auto is 0 and None is -1, so a missing value (which falls back to Auto) cannot be confused
     * with None.
     */
    public static final int Pref_Player_FFmpegSkipLoopFilter_DiscardAuto            = 0;
    public static final int Pref_Player_FFmpegSkipLoopFilter_DiscardNonRef          = 1;
    public static final int Pref_Player_FFmpegSkipLoopFilter_DiscardBiDir           = 2;
    public static final int Pref_Player_FFmpegSkipLoopFilter_DiscardNonKey          = 3;
    public static final int Pref_Player_FFmpegSkipLoopFilter_DiscardAll             = 4;
    public static final int Pref_Player_FFmpegSkipLoopFilter_DiscardNone            = -1;

    /**
     * Auto (0) is the fallback BiliPrefHelper returns when no surface format is stored.
     */
    public static final int Pref_Player_VoutSurfaceFormat_Auto                      = 0;
    public static final int Pref_Player_VoutSurfaceFormat_RGB565                    = 1;
    public static final int Pref_Player_VoutSurfaceFormat_RGBX8888                  = 2;
    public static final int Pref_Player_VoutSurfaceFormat_YV12                      = 3;
}
