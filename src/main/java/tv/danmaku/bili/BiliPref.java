/*
 * Groups the integer and boolean constants that stand for stored preference values: a deprecated
 * quality choice, a three-state option, player codec mode and codec switches, media source,
 * surface format and FFmpeg loop-filter skipping. In every group except the deprecated one, the
 * value 0 is the automatic choice.
 */
package tv.danmaku.bili;

public class BiliPref {
	/**
	 * This is the only string key in the class, and the five values below it run from 0 to 4.
	 */
	public static final String DeprecatedKey_ChooseVideoQuality = "ChooseVideoQuality";
	public static final int DeprecatedPref_ChooseVideoQuality_LowAuto = 0;
	public static final int DeprecatedPref_ChooseVideoQuality_HighAuto = 1;
	public static final int DeprecatedPref_ChooseVideoQuality_HighV2HW = 2;
	public static final int DeprecatedPref_ChooseVideoQuality_SysHW = 3;
	public static final int DeprecatedPref_ChooseVideoQuality_LowSW = 4;
	
	/// Common 3ST PREFS
	public static final int Pref_Common3ST_Auto = 0;
	/**
	 * With the Auto value 0 above, this forms a three-way setting: 0 automatic, 1 forced on, 2
	 * forced off.
	 */
	public static final int Pref_Common3ST_ForceEnabled = 1;
	public static final int Pref_Common3ST_ForceDisabled = 2;
	
	/// Player Codec Mode
	public static final int Pref_Player_CodecMode_Auto = 0;
	public static final int Pref_Player_CodecMode_VLCSW = 1;
	public static final int Pref_Player_CodecMode_VLCHW = 2;
	public static final int Pref_Player_CodecMode_AndroidHW = 3;
	/**
	 * Custom is 10000, far outside the 0 to 3 range of the fixed modes, so it can never equal one
	 * of them.
	 */
	public static final int Pref_Player_CodecMode_Custom = 10000;
	
	/**
	 * These are the default states of the individual codec switches; only the Android media player
	 * and the direct MediaCodec switches default to true.
	 */
	public static final boolean Pref_Player_CodecVLCOpenMaxIL_Default = false;
	public static final boolean Pref_Player_CodecAndroidMediaPlayer_Default = true;
	public static final boolean Pref_Player_CodecVLCMediaCodec_Default = false;
	public static final boolean Pref_Player_CodecVLCMediaCodecDirect_Default = true;
	
	/// Player MediaSource
	public static final int Pref_Player_MediaSource_Auto = 0;
	/**
	 * The source levels are spaced by 100 rather than 1, while 0 still means automatic.
	 */
	public static final int Pref_Player_MediaSource_LowQuality = 100;
	public static final int Pref_Player_MediaSource_HighQuality = 200;

	/// Player Vout SurfaceFormat
	public static final int Pref_Player_VoutSurfaceFormat_Auto = 0;
	public static final int Pref_Player_VoutSurfaceFormat_RGB565 = 1;
	public static final int Pref_Player_VoutSurfaceFormat_RGBX8888 = 2;
	public static final int Pref_Player_VoutSurfaceFormat_YV12 = 3;
	
	/// Player FFmpeg SkipLoopFilter
	public static final int Pref_Player_FFmpegSkipLoopFilter_DiscardNone = -1;
	/**
	 * The skip levels run from -1 (discard none) to 4 (discard all), so a negative value is a
	 * valid setting, and 0 means auto, not none.
	 */
	public static final int Pref_Player_FFmpegSkipLoopFilter_DiscardAuto = 0;
	public static final int Pref_Player_FFmpegSkipLoopFilter_DiscardNonRef = 1;
	public static final int Pref_Player_FFmpegSkipLoopFilter_DiscardBiDir = 2;
	public static final int Pref_Player_FFmpegSkipLoopFilter_DiscardNonKey = 3;
	public static final int Pref_Player_FFmpegSkipLoopFilter_DiscardAll = 4;
}
