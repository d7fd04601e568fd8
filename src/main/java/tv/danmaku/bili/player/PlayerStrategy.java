/*
 * Holds the player's tuning rules: it reads saved preferences into a PlayerParams, picks a first
 * player and codec setup from those params and the play index, and steps to a fallback player when
 * one fails. It also turns params into a VLC option string array, maps quality codes to resolver
 * qualities, and sizes the video area for an aspect-ratio mode. Every method is static and keeps
 * no state of its own; PlayerParams and PlayerCodecConfig carry all data between calls. Callers
 * fill params with applyParamsFromPreferences before asking for a codec config, then call
 * getNextPlayerConfig until it returns NONE.
 */
package tv.danmaku.bili.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;

import com.bilibili.tv.R;

import tv.danmaku.android.BuildHelper;
import tv.danmaku.android.WindowManagerHelper;
import tv.danmaku.bili.CpuIdHelper;
import tv.danmaku.bili.api.mediaresource.MediaOptions;
import tv.danmaku.bili.api.mediaresource.resolver.ResolveParams;
import tv.danmaku.bili.preferences.BiliPrefHelper;
import tv.danmaku.bili.preferences.BiliPreferences;
import tv.danmaku.bili.preferences.binders.ResolveBiliCdnPlayPrefBinder;
import tv.danmaku.bili.preferences.binders.SimplePrefBinder;
import tv.danmaku.bili.preferences.binders.danmaku.DanmakuBlockBottomPrefBinder;
import tv.danmaku.bili.preferences.binders.danmaku.DanmakuBlockTopPrefBinder;
import tv.danmaku.bili.preferences.binders.danmaku.DanmakuDisableAlphaPrefBinder;
import tv.danmaku.bili.preferences.binders.danmaku.DanmakuDisableDanmakuTtfPrefBinder;
import tv.danmaku.bili.preferences.binders.danmaku.DanmakuEnginePrefBinder;
import tv.danmaku.bili.preferences.binders.danmaku.DanmakuForceGpuRenderBinder;
import tv.danmaku.bili.preferences.binders.danmaku.DanmakuMaxOnScreenPrefBinder;
import tv.danmaku.bili.preferences.binders.danmaku.DanmakuTextStyleBoldPrefBinder;
import tv.danmaku.bili.preferences.binders.danmaku.DanmakuTextStylePrefBinder;
import tv.danmaku.media.MediaResource;
import tv.danmaku.media.resource.PlayIndex;
import tv.danmaku.media.vlc.VlcMediaOptions;

public class PlayerStrategy {

	public static final int USE_DEFAULT_PLAYER	= 0;
	@Deprecated
	public static final int USE_3RD_PLAYER_HD	= 1;
	public static final int USE_FLASH_PLAYER	= 2;
	@Deprecated
	public static final int USE_3RD_PLAYER_LD	= 3;
	public static final int USE_3RD_PLAYER		= 5;
	public static final int USE_REDIRECT_TO_WEB	= 6;
	public static final int USE_AUTO_PLAYER		= 8;
	public static final int USE_ANDROID_PLAYER	= 9;
	public static final int USE_VLC_PLAYER		= 10;
	public static final int USE_IJK_PLAYER = 11;

	/**
	 * DEFAULT and AUTO share the value -1, so code cannot tell them apart once stored.
	 */
	public static final int DANMAKU_ENGINE_DEFAULT = -1;
	public static final int DANMAKU_ENGINE_AUTO = -1;
	public static final int DANMAKU_ENGINE_V1 = 1;
	public static final int DANMAKU_ENGINE_DFM = 2;

	public static final float DANMAKU_TEXTSIZE_SCALE_FACTOR_DEFAULT = 1.0f;
	public static final float DANMAKU_TEXTSIZE_SCALE_FACTOR_MAX = 2.0f;

	public static final float DANMAKU_DURATION_FACTOR_DEFAULT = 1.0f;
	public static final float DANMAKU_DURATION_FACTOR_MAX = 2.0f;

	public static final float DANMAKU_ALPHA_FACTOR_DEFAULT = 1.0f;
	/**
	 * The alpha factor's maximum equals its default, so the default is already fully opaque.
	 */
	public static final float DANMAKU_ALPHA_FACTOR_MAX = 1.0f;

	public static final int DANMAKU_TEXT_STYLE_DEFAULT = -1;
	public static final int DANMAKU_TEXT_STYLE_AUTO = DANMAKU_TEXT_STYLE_DEFAULT;
	public static final int DANMAKU_TEXT_STYLE_NONE = 0;
	public static final int DANMAKU_TEXT_STYLE_SHADOW = 1;
	public static final int DANMAKU_TEXT_STYLE_THICK_STROKE = 2;

	/**
	 * As with the engine, DEFAULT and AUTO are both -1; the others are on-screen item counts, from
	 * 15 up to 150 for NO_LIMIT.
	 */
	public static final int DANMAKU_MAX_ON_SCREEN_DEFAULT = -1;
	public static final int DANMAKU_MAX_ON_SCREEN_AUTO = -1;
	public static final int DANMAKU_MAX_ON_SCREEN_FEW = 15;
	public static final int DANMAKU_MAX_ON_SCREEN_NORMAL = 40;
	public static final int DANMAKU_MAX_ON_SCREEN_MANY = 100;
	public static final int DANMAKU_MAX_ON_SCREEN_NO_LIMIT = 150;


	/**
	 * The preferences path sets mPlayMode to USE_ANDROID_PLAYER, not to this value.
	 */
	public static int getDefaultPlayMode() {
		return USE_AUTO_PLAYER;
	}

    public static final PlayerParams createParamsFromPreferences(final Context context) {
    	PlayerParams output = new PlayerParams();
    	applyParamsFromPreferences(context, output);
    	return output;
    }

    /**
     * Overwrites fields of the caller's output in place, including the ResolveParams it holds, so
     * a reused params object loses earlier values for every field set here. The string keys given
     * to SimplePrefBinder must match those handled in saveParamToPreferences, or values saved
     * there are never read back.
     */
    public static final void applyParamsFromPreferences(final Context context, final PlayerParams output) {
		SharedPreferences prefs = BiliPreferences.getDefaultSharedPreferences(context);
		BiliPrefHelper prefHelper = new BiliPrefHelper(context, prefs);

		ResolveParams resolveParams = output.obtainResolveParams();

		resolveParams.mExpectedQuality = prefHelper.getPref_Player_MediaSource();
		resolveParams.mResolveBiliCdnPlay = ResolveBiliCdnPlayPrefBinder.getPrefValue(context, prefs);

		// codec
		output.mCodecMode = prefHelper.getPref_Player_CodecMode();
		output.mCodecAndroidMediaPlayer = prefHelper.getPref_Player_CodecAndroidMediaPlayer();
		output.mCodecVLCMediaCodecDirect = prefHelper.getPref_Player_CodecVLCMediaCodecDirect();
		output.mCodecVLCMediaCodec = prefHelper.getPref_Player_CodecVLCMediaCodec();
		output.mCodecVLCOpenMaxIL = prefHelper.getPref_Player_CodecVLCOpenMaxIL();
		// The play mode is fixed here whatever the stored preferences hold.
		output.mPlayMode = USE_ANDROID_PLAYER;
		output.mEnableOpenSLES = prefHelper.getPref_Player_AoutOpenSLES();
		// Set to false on every call, overriding any value the caller had.
		output.mAutoModeUseAndroidPlayerForM3U8 = false;
		output.mVlcEnableLog = prefHelper.getPref_Logcat();
		output.mVlcSurfaceFormat = prefHelper.getPref_Player_VoutSurfaceFormat();
		output.mCodecSkipLoopFilter = prefHelper.getPref_Player_FFmpegSkipLoopFilter();

		// 弹幕
		output.mDanmakuBlockTop = DanmakuBlockTopPrefBinder.getPrefValue(context, prefs);
		output.mDanmakuBlockBottom = DanmakuBlockBottomPrefBinder.getPrefValue(context, prefs);
    	output.mDanmakuForceGpuRender = DanmakuForceGpuRenderBinder.getPrefValue(context, prefs);
    	output.mDanmakuDisableAlpha = DanmakuDisableAlphaPrefBinder.getPrefValue(context, prefs);
    	output.mDanmakuDisableDanmakuTtf = DanmakuDisableDanmakuTtfPrefBinder.getPrefValue(context, prefs);
    	output.mDanmakuTextStyle = DanmakuTextStylePrefBinder.getPrefValue(context, prefs);
    	output.mDanmakuTextStyleBold = DanmakuTextStyleBoldPrefBinder.getPrefValue(context, prefs);
    	output.mDanmakuMaxOnScreen = DanmakuMaxOnScreenPrefBinder.getPrefValue(context, prefs);
    	output.mDanmakuEngine = DanmakuEnginePrefBinder.getPrefValue(context, prefs);

    	// Missing keys fall back to false, so a fresh install blocks none of these four kinds.
    	output.mDanmakuBlockToLeft = SimplePrefBinder.newBinder("danmaku_block_to_left")
    			.getPrefValue(context, prefs, false);
    	output.mDanmakuBlockToRight = SimplePrefBinder.newBinder("danmaku_block_to_right")
    			.getPrefValue(context, prefs, false);
    	output.mDanmakuBlockGuest = SimplePrefBinder.newBinder("danmaku_block_guest")
    			.getPrefValue(context, prefs, false);
    	output.mDanmakuBlockColorful = SimplePrefBinder.newBinder("danmaku_block_colorful")
    			.getPrefValue(context, prefs, false);

    	// An absent value reads as 1.0, the default scale; the stored range is not checked against
    	// the MAX constants here.
    	output.mDanmakuTextSizeScaleFactor = SimplePrefBinder.newBinder("danmaku_textsize_scale_factor")
    			.getPrefValue(context, prefs, DANMAKU_TEXTSIZE_SCALE_FACTOR_DEFAULT);

    	output.mDanmakuDurationFactor = SimplePrefBinder.newBinder("danmaku_duration_factor")
    			.getPrefValue(context, prefs, DANMAKU_DURATION_FACTOR_DEFAULT);

    	output.mDanmakuAlphaFactor = SimplePrefBinder.newBinder("danmaku_alpha_factor")
    			.getPrefValue(context, prefs, DANMAKU_ALPHA_FACTOR_DEFAULT);

    }

	/**
	 * Updates the matching field of params first and then writes the value, so params changes even
	 * when the write fails. The value's type must match the key (Boolean for block flags, Float
	 * for factors, Integer for max-on-screen), or the cast throws ClassCastException. Keys not
	 * listed are still written under the name given, with no field updated.
	 */
	public static <T> boolean saveParamToPreferences(final Context context,
			final PlayerParams params, String prefKey, T value) {
		// Returns false without writing when any input is missing or the key is empty.
		if (context == null || params == null || TextUtils.isEmpty(prefKey)
				|| value == null) {
			return false;
		}

		boolean success = false;
		SharedPreferences prefs = BiliPreferences
				.getDefaultSharedPreferences(context);

		if ("danmaku_block_top".equals(prefKey)) {
			// These two keys are renamed to the binder's real key, which depends on context,
			// before the write below.
			prefKey = DanmakuBlockTopPrefBinder.getPrefKey(context);
			params.mDanmakuBlockTop = (Boolean) value;
		}
		else if ("danmaku_block_bottom".equals(prefKey)) {
			prefKey = DanmakuBlockBottomPrefBinder.getPrefKey(context);
			params.mDanmakuBlockBottom = (Boolean) value;
		}
		else if ("danmaku_block_to_left".equals(prefKey)) {
			params.mDanmakuBlockToLeft = (Boolean) value;
		}
		else if ("danmaku_block_to_right".equals(prefKey)) {
			params.mDanmakuBlockToRight = (Boolean) value;
		}
		else if ("danmaku_block_guest".equals(prefKey)) {
			params.mDanmakuBlockGuest = (Boolean) value;
		}
		else if ("danmaku_block_colorful".equals(prefKey)) {
			params.mDanmakuBlockColorful = (Boolean) value;
		}
		else if ("danmaku_textsize_scale_factor".equals(prefKey)) {
			params.mDanmakuTextSizeScaleFactor = (Float) value;
		}
		else if ("danmaku_max_on_screen".equals(prefKey)) {
			// stored as a string preference
			prefKey = DanmakuMaxOnScreenPrefBinder.getPrefKey(context);
			params.mDanmakuMaxOnScreen = (Integer)value;
			// The count is written as text, so 40 is stored as "40"; the early return skips the
			// typed write at the end.
			success = SimplePrefBinder.newBinder(prefKey).setPrefValue(context, prefs, value.toString());
			return success;
		}
		else if ("danmaku_duration_factor".equals(prefKey)) {
			params.mDanmakuDurationFactor = (Float)value;
		}
		else if ("danmaku_alpha_factor".equals(prefKey)) {
			params.mDanmakuAlphaFactor = (Float)value;
		}

		// Every other key is saved with its own type under prefKey, which for top and bottom now
		// holds the binder key.
		success = SimplePrefBinder.newBinder(prefKey).setPrefValue(context,
				prefs, value);
		return success;
	}

    public static enum Player {
    	NONE			,
    	ANDROID_PLAYER	,
    	ANDROID_LIST_PLAYER,
    	VLC_PLAYER		,
    	VLC_PLAYER_SW	,
    	IJK_PLAYER,
    }

    /**
     * Both overloads end in the three-argument form, which checks the API level once through
     * BuildHelper.
     */
    public static PlayerCodecConfig getFirstPlayerConfig(final PlayerContext playerHolder) {
    	return getFirstPlayerConfig(playerHolder.mParams);
    }

    public static PlayerCodecConfig getFirstPlayerConfig(final PlayerParams playerParams) {
    	return getFirstPlayerConfig(playerParams, BuildHelper.isApi16_JellyBeanOrLater());
    }

    /**
     * Builds the codec setup in two steps: the codec mode picks a player and decoder flags, then
     * the play index decides between single and list playback. A null mMediaResource or play index
     * throws NullPointerException. In mMediaCodecDirect, 2 means direct MediaCodec is off, as the
     * case for mode 1 shows.
     */
    public static PlayerCodecConfig getFirstPlayerConfig(final PlayerParams playerParams, boolean isApi16OrLater) {
    	final MediaResource resource = playerParams.mMediaResource;
    	final PlayIndex playIndex = resource.mPlayIndex;

    	// mMediaCodecDirect: 2 disables MediaCodec
    	PlayerCodecConfig codecConfig = new PlayerCodecConfig();
    	switch (playerParams.mCodecMode) {
    	// Mode 1 turns off every hardware path, so VLC decodes in software.
    	case 1:
    		codecConfig.mPlayer = PlayerCodecConfig.Player.VLC_PLAYER;	// default player
    		codecConfig.mMediaCodecDirect = 2;
    		codecConfig.mUseMediaCodec = false;
    		codecConfig.mUseOpenMaxIL = false;
    		break;
    	// Mode 2 uses VLC with MediaCodec on API 16 and later, and OpenMAX IL before that.
    	case 2:
    		codecConfig.mPlayer = PlayerCodecConfig.Player.VLC_PLAYER;	// default player
    		if (isApi16OrLater) {
    			codecConfig.mMediaCodecDirect = 0;
    			codecConfig.mUseMediaCodec = true;
    			codecConfig.mUseOpenMaxIL = false;
    		} else {
    			codecConfig.mMediaCodecDirect = 2;
    			codecConfig.mUseMediaCodec = false;
    			codecConfig.mUseOpenMaxIL = true;
    		}
    		break;
    	// Mode 3 keeps the Android player, with MediaCodec only on API 16 and later.
    	case 3:
    		codecConfig.mPlayer = PlayerCodecConfig.Player.ANDROID_PLAYER;  // default player
    		if (isApi16OrLater) {
    			codecConfig.mMediaCodecDirect = 0;
    			codecConfig.mUseMediaCodec = true;
    			codecConfig.mUseOpenMaxIL = false;
    		} else {
    			codecConfig.mMediaCodecDirect = 2;
    			codecConfig.mUseMediaCodec = false;
    			codecConfig.mUseOpenMaxIL = false;
    		}
    		break;
    	// Mode 10000 copies the user's custom flags one to one; direct render becomes 1 when that
    	// flag is set, else 2.
    	case 10000:
    		// custom codec settings
    		if (playerParams.mCodecAndroidMediaPlayer) {
        		codecConfig.mPlayer = PlayerCodecConfig.Player.ANDROID_PLAYER;
        	} else {
        		codecConfig.mPlayer = PlayerCodecConfig.Player.VLC_PLAYER;
        	}
			if (playerParams.mCodecVLCMediaCodecDirect) {
				codecConfig.mMediaCodecDirect = 1;
			} else {
				codecConfig.mMediaCodecDirect = 2;
			} if (playerParams.mCodecVLCMediaCodec) {
				codecConfig.mUseMediaCodec = true;
			} else {
				codecConfig.mUseMediaCodec = false;
			} if (playerParams.mCodecVLCOpenMaxIL) {
				codecConfig.mUseOpenMaxIL = true;
			} else {
				codecConfig.mUseOpenMaxIL = false;
			}
    		break;
    	default:
    		// Any other mode, including 0, gives the Android player with every hardware flag off
    		// on either API level.
    		codecConfig.mPlayer = PlayerCodecConfig.Player.ANDROID_PLAYER;
    		if (isApi16OrLater) {
    			codecConfig.mMediaCodecDirect = 2;
        		codecConfig.mUseMediaCodec = false;
        		codecConfig.mUseOpenMaxIL = false;
    		} else {
    			codecConfig.mMediaCodecDirect = 2;
        		codecConfig.mUseMediaCodec = false;
        		codecConfig.mUseOpenMaxIL = false;
    		}
    		break;
    	}

    	// Applied after the switch, so even custom mode 10000 loses direct rendering and
    	// MediaCodec below API 16; OpenMAX IL is left as chosen.
    	if (!isApi16OrLater) {
    		codecConfig.mMediaCodecDirect = 2;
    		codecConfig.mUseMediaCodec = false;
    	}

    	// A normal MRL wins over an index MRL. With neither, the Android player is swapped for VLC
    	// and mUseListPlayer keeps the value the new config started with.
    	if (playIndex.hasNormalMrl()) {
    		codecConfig.mUseListPlayer = false;
    	} else if (playIndex.hasIndexMrl()) {
    		codecConfig.mUseListPlayer = true;
    	} else if (codecConfig.mPlayer == PlayerCodecConfig.Player.ANDROID_PLAYER) {
    		codecConfig.mPlayer = PlayerCodecConfig.Player.VLC_PLAYER;
    	}

    	return codecConfig;
    }

    public static final PlayerCodecConfig getNextPlayerConfig(final PlayerContext playerHolder, final PlayerCodecConfig currentConfig) {
    	return getNextPlayerConfig(playerHolder.mParams, currentConfig);
    }

    /**
     * Copies the current config so codec flags carry over, then steps down the chain
     * ANDROID_PLAYER to VLC_PLAYER to NONE. Any other player, list and software VLC included, goes
     * straight to NONE, which callers read as no player left to try.
     */
    public static final PlayerCodecConfig getNextPlayerConfig(final PlayerParams playerParams, final PlayerCodecConfig currentConfig) {

    	PlayerCodecConfig codecConfig = new PlayerCodecConfig(currentConfig);

    	switch (currentConfig.mPlayer) {
    	case ANDROID_PLAYER:
			codecConfig.mPlayer = PlayerCodecConfig.Player.VLC_PLAYER;
			break;
    	case VLC_PLAYER:
    	default:
    		codecConfig.mPlayer = PlayerCodecConfig.Player.NONE;
    		break;
    	}

    	return codecConfig;
    }

	// ==== Media Source ====

	public static final boolean isFromYouku(final PlayerParams playerParams) {
		// An empty or null source tag reads as false; otherwise the tag is compared
		// case-insensitively with a fixed name.
		String from = playerParams.obtainResolveParams().mFrom;
		return TextUtils.isEmpty(from) ? false : from.equalsIgnoreCase("youku");
	}

	public static final boolean isFromSina(final PlayerParams playerParams) {
		final String from = playerParams.obtainResolveParams().mFrom;
		return TextUtils.isEmpty(from) ? false : from.equalsIgnoreCase("sina");
	}

	/**
	 * Codes 200 and up count as high quality: 100 gives false, 200 and 400 give true.
	 */
	public static final boolean isMediaSourceHighQuality(final int videoQuality) {
        return ((videoQuality >= 200) ?
        			true : false);
	}

	public static final boolean isMediaSourceHighQuality(final ResolveParams resolveParams) {
		return isMediaSourceHighQuality(resolveParams.mExpectedQuality);
	}

    public static final boolean isMediaSourceHighQuality(final PlayerParams playerParams) {
    	ResolveParams resolveParams = playerParams.obtainResolveParams();
    	return isMediaSourceHighQuality(resolveParams);
    }

    public static final boolean isMediaSourceHighQuality(final PlayerContext playerHolder) {
    	return isMediaSourceHighQuality(playerHolder.mParams);
    }

    /**
     * Only two results come back, so a stored Middle code of 100 maps to Low.
     */
    public static final MediaOptions.Quality getResolverQuality(final PlayerParams playerParams) {
    	return (isMediaSourceHighQuality(playerParams) ?
    			MediaOptions.Quality.High :
    				MediaOptions.Quality.Low);
    }

    public static final MediaOptions.Quality getResolverQuality(final ResolveParams resolveParams) {
    	return (isMediaSourceHighQuality(resolveParams) ?
    			MediaOptions.Quality.High :
    				MediaOptions.Quality.Low);
    }

    /**
     * Inverse of the check above: High gives 200, Middle and Low give 100, and any other quality
     * gives 0. A null quality throws NullPointerException, since equals is called on it.
     */
    public static final int getMediaSourceQuality(final MediaOptions.Quality quality) {
    	int expectedQuality = 0;

    	if (quality.equals(MediaOptions.Quality.High)) {
    		expectedQuality = 200;
    	} else if (quality.equals(MediaOptions.Quality.Middle)
    			|| quality.equals(MediaOptions.Quality.Low)) {
    		expectedQuality = 100;
    	}

    	return expectedQuality;
    }

    /**
     * Reads the stored code straight from the default preferences, without any PlayerParams.
     */
    public static final int getMediaSourceQuality(final Context context) {
    	BiliPrefHelper prefHelper = BiliPrefHelper.getDefaultHelper(context);
    	return prefHelper.getPref_Player_MediaSource();
    }

	public static final boolean isMediaSourceHighQuality(final Context context) {
    	return isMediaSourceHighQuality(getMediaSourceQuality(context));
	}

    public static final MediaOptions.Quality getResolverQuality(final Context context) {
    	return (isMediaSourceHighQuality(context) ?
    			MediaOptions.Quality.High :
    				MediaOptions.Quality.Low);
    }

    /**
     * Returns 749999 when BuildHelper reports x86 or ARMv7-A support and 499999 otherwise.
     */
    public static final int getMaxBitRateForYoukuLowQuality() {
    	return (BuildHelper.supportX86() || BuildHelper.supportARMv7a()) ?
		    	749999 :
		    		499999;
    }

	// ==== Play Mode ====

	public static final boolean seekOnlyBuffered(final int playMode) {
		boolean b = false;
		return b;
	}

	public static final boolean seekOnlyBuffered(final PlayerParams playerParams) {
		return seekOnlyBuffered(playerParams.mPlayMode);
	}

	public static final boolean seekOnlyBuffered(final PlayerContext playerHolder) {
		return seekOnlyBuffered(playerHolder.mParams);
	}

	// ==== Audio Output ====
    public static final boolean isEnableOpenSLES(final PlayerParams playerParams) {
        return playerParams.mEnableOpenSLES;
    }

    public static final boolean isEnableOpenSLES(final PlayerContext playerHolder) {
    	return isEnableOpenSLES(playerHolder.mParams);
    }

	// ==== VLC ====

    public static final boolean needVlcEnableLog(final PlayerParams playerParams) {
        return playerParams.mVlcEnableLog;
    }

    /**
     * Maps the stored surface format: 1 to RV16 and 3 to YV12; 2 and every other value fall back
     * to RV32.
     */
    public static final VlcMediaOptions.OptSurfaceChroma getVlcChroma(final int surfaceFormat) {
		final VlcMediaOptions.OptSurfaceChroma chroma;
    	switch (surfaceFormat) {
    	case 1:
    		chroma = VlcMediaOptions.OptSurfaceChroma.RV16;
    		break;
    	case 3:
    		chroma = VlcMediaOptions.OptSurfaceChroma.YV12;
    		break;
    	default:
    		chroma = VlcMediaOptions.OptSurfaceChroma.RV32;
    		break;
    	}
    	return chroma;
    }

    /**
     * Turns params and a codec config into VLC option strings: decoder flags, frame skipping,
     * audio output, buffering, user agent and reconnect, in that order. Low-profile hardware
     * overrides the user's loop-filter setting.
     */
    public static final String[] getVlcPlayerOptions(final PlayerContext paramsHolder, final PlayerCodecConfig codecConfig) {

    	final PlayerParams params = paramsHolder.mParams;
    	final PlayIndex playIndex = params.mMediaResource.mPlayIndex;
		final boolean bLowProfileHardware = CpuIdHelper.isLowProfileHardware();

    	final VlcMediaOptions options = new VlcMediaOptions();
    	// MediaCodec is turned on when direct rendering is on (not 2) or the config asks for it;
    	// with direct 2 and mUseMediaCodec false it stays off.
    	if (codecConfig.mMediaCodecDirect != 2) {
    		options.setEnableMediaCodec(true);
    	}
    	else if (codecConfig.mUseMediaCodec) {
    		options.setEnableMediaCodec(true);
    	}
    	options.setMediaCodecDirectRender(codecConfig.mMediaCodecDirect);
		if (codecConfig.mUseOpenMaxIL) {
			options.setEnableIomx(true);
		}
        options.setEnableFaad(playIndex.mNeedFaad);

		options.setSurfaceChroma(getVlcChroma(params.mVlcSurfaceFormat));

		if (bLowProfileHardware) {
    		// On weak hardware a high-quality source (code 200 or more) skips most decoding work,
    		// while a lower one skips every loop filter and non-reference frames.
    		if (PlayerStrategy.isMediaSourceHighQuality(params))
    			options.setAvcodecSkipMost();
    		else {
    			options.setAvcodecSkipLoopFilter(VlcMediaOptions.OptAvcodecSkipLoopFilter.All);
    			options.setAvcodecSkipFrame(VlcMediaOptions.OptAvcodecSkipFrame.NonRef);
    		}
		}
		else {
    		// Stored values map to skip levels: -1 skips nothing, 1 to 4 skip loop filtering on
    		// ever more frames with non-reference frames skipped, and any other value, 0 included,
    		// acts like 4.
    		switch (params.mCodecSkipLoopFilter) {
    		case -1:
    			options.setAvcodecSkipLoopFilter(VlcMediaOptions.OptAvcodecSkipLoopFilter.None);
    			break;
    		case 1:
    			options.setAvcodecSkipLoopFilter(VlcMediaOptions.OptAvcodecSkipLoopFilter.NonRef);
    			options.setAvcodecSkipFrame(VlcMediaOptions.OptAvcodecSkipFrame.NonRef);
    			break;
    		case 2:
    			options.setAvcodecSkipLoopFilter(VlcMediaOptions.OptAvcodecSkipLoopFilter.BiDir);
    			options.setAvcodecSkipFrame(VlcMediaOptions.OptAvcodecSkipFrame.NonRef);
    			break;
    		case 3:
    			options.setAvcodecSkipLoopFilter(VlcMediaOptions.OptAvcodecSkipLoopFilter.NonKey);
    			options.setAvcodecSkipFrame(VlcMediaOptions.OptAvcodecSkipFrame.NonRef);
    			break;
    		case 4:
    			options.setAvcodecSkipLoopFilter(VlcMediaOptions.OptAvcodecSkipLoopFilter.All);
    			options.setAvcodecSkipFrame(VlcMediaOptions.OptAvcodecSkipFrame.NonRef);
    			break;

    		default:
    			options.setAvcodecSkipLoopFilter(VlcMediaOptions.OptAvcodecSkipLoopFilter.All);
    			options.setAvcodecSkipFrame(VlcMediaOptions.OptAvcodecSkipFrame.NonRef);
    			break;
    		}
		}

		// OpenSL ES wins when enabled; otherwise the Java AudioTrack output is used from API 16 on
		// and the native one below.
		if (isEnableOpenSLES(params))
			options.setAout(VlcMediaOptions.OptAout.OpenSLES);
		else {
			if (BuildHelper.isApi16_JellyBeanOrLater())
				options.setAout(VlcMediaOptions.OptAout.AudioTrackJava);
			else
				options.setAout(VlcMediaOptions.OptAout.AudioTrackNative);
		}

		// membuf
		if (!TextUtils.isEmpty(playIndex.mIndexMrl)) {
	        options.setEnableMembuf(playIndex.mNeedMembuf);
	        options.setEnableRingbuf(playIndex.mNeedRingbuf);
		}

		// user-agent string
		if (TextUtils.isEmpty(playIndex.mUserAgent))
			options.setUserAgent("Mozilla/5.0 BiliDroid/2.7.1");
		else
			options.setUserAgent(playIndex.mUserAgent);

		// reconnect
		options.setEnableHttpReconnect(true);

    	return options.buildOptions();
    }

	/**
	 * The ratio codes match the declaration order 0 to 3, and getNext relies on that order.
	 */
	public static enum AspectRatio {
		RATIO_ADJUST_CONTENT(0),
		RATIO_ADJUST_SCREEN(1),
		RATIO_4_3_INSIDE(2),
		RATIO_16_9_INSIDE(3),
		;

		private final int mRatioCode;
		AspectRatio(int number) {
			mRatioCode = number;
		}

		public final int getRatioCode() {
			return mRatioCode;
		}

		/**
		 * Cycles in declaration order and wraps around, so RATIO_16_9_INSIDE steps back to
		 * RATIO_ADJUST_CONTENT.
		 */
		public final AspectRatio getNext() {
			AspectRatio[] values = AspectRatio.values();
			return (this.ordinal()+1 >= values.length)? values[0] : values[this.ordinal()+1];
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public static Point GetClippedDisplaySize(Context context, AspectRatio ratio, boolean considerVirtualNavBar) {
		Display display = WindowManagerHelper.getDefaultDisplay(context);
		if (display == null) {
			return null;
		}

		// These size getters leave out the navigation bar; the raw sizes below replace them when
		// asked for.
		int height = display.getHeight();
		int width = display.getWidth();
		if (considerVirtualNavBar){
			// for virtual NavBar height
			if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT <= 16) {
				try {
					width = (Integer) display.getClass().getMethod("getRawWidth").invoke(display);
					height = (Integer) display.getClass().getMethod("getRawHeight").invoke(display);
				} catch (Exception ignored) {
				}
			}
			else if (Build.VERSION.SDK_INT >= 17) {
				try {
					Point realSize = new Point();
					display.getClass().getMethod("getRealSize", Point.class).invoke(display, realSize);
					width = realSize.x;
					height = realSize.y;
				}
				catch (Exception ignored) {
				}
			}
		}

		// A zero height gives an infinite ratio instead of throwing, because the division is done
		// in double.
		double screenRatio = (double)width / height;

		boolean scale_crop;
		double widthRatio;
		switch(ratio) {
		case RATIO_ADJUST_CONTENT:
		// Both adjust modes use the whole display, so no clipping is done.
		case RATIO_ADJUST_SCREEN:
			return new Point(width, height);
		case RATIO_16_9_INSIDE:
			scale_crop = false;
			widthRatio = 16.0 / 9.0;
			break;
		case RATIO_4_3_INSIDE:
			scale_crop = false;
			widthRatio = 4.0 / 3.0;
			break;

		default:
			return new Point(width, height);
		}

		if (scale_crop) {
			// scaled crop view
	        if (screenRatio > widthRatio) {
				height = (int) Math.round(width / widthRatio);
			} else {
				width = (int) Math.round(height * widthRatio);
			}
		} else {
			// scaled fit view
			if (screenRatio > widthRatio) {
				width = Math.min((int) Math.round(height * widthRatio), width);
			} else {
				height = Math.min((int) Math.round(width / widthRatio), height);
			}
		}

		return new Point(width, height);
	}

	@Deprecated
	public static Point GetClippedDisplaySize(Context context, AspectRatio ratio) {
		return GetClippedDisplaySize(context, ratio, false);
	}

	/**
	 * Returns null for a null context; any ratio not listed falls back to the adjust-content text.
	 */
	public static String GetAspectRatioText(Context context, AspectRatio ratio) {
		if (context == null) {
			return null;
		}

		int resourceId;
		switch (ratio) {
		case RATIO_ADJUST_CONTENT:
			resourceId = R.string.PlayerController_toast_message_aspect_ratio_adjust_content;
			break;
		case RATIO_ADJUST_SCREEN:
			resourceId = R.string.PlayerController_toast_message_aspect_ratio_adjust_screen;
			break;
		case RATIO_16_9_INSIDE:
			resourceId = R.string.PlayerController_toast_message_aspect_ratio_16_9_inside;
			break;
		case RATIO_4_3_INSIDE:
			resourceId = R.string.PlayerController_toast_message_aspect_ratio_4_3_inside;
			break;
		default:
			resourceId = R.string.PlayerController_toast_message_aspect_ratio_adjust_content;
			break;
		}

		return context.getResources().getString(resourceId);
	}

}
