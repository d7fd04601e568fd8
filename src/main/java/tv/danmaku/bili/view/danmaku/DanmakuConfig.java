/*
 * Holds fixed danmaku settings (durations, text sizes, comment type codes, colours) and static
 * values that init fills from app resources: screen width and height in dp, fly duration,
 * line-height factor and stroke width. Code that reads those statics before init runs gets their
 * initial values: 0, 0, 0L, 0f and 3f.
 */
package tv.danmaku.bili.view.danmaku;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.util.LongSparseArray;
import android.util.DisplayMetrics;

import com.bilibili.tv.R;

import tv.danmaku.videoplayer.core.android.utils.ResourcesHelper;
import tv.danmaku.android.util.DebugLog;

public class DanmakuConfig {

	public static final int MIN_TAKE_OFF_DURATION = 2000;

	public static final int DEFAULT_FLY_DURATION_MILLIS = 6000;

	public static final int DEFAULT_STATIC_DURATION_MILLIS = 4000;

	public static final int TEXT_SIZE_LARGE = 36;

	public static final int DEFAULT_LARGE_CHARACTER_PER_COLUMN = 10;

	public static final float GAP_HEIGHT_PER_LINE = 0.2f;

	public static final int START_DISTANCE_RADIO = 0;

	public static final int TEXT_SIZE_MEDIUM = 25;

	public static final int TEXT_SIZE_SMALL = 18;

	public static final int TEXT_SIZE_6 = 6;

	public static final int COMMENT_TYPE_FLY_TO_LEFT = 1;

	public static final int COMMENT_TYPE_FLY_TO_RIGHT = 6;

	public static final int COMMENT_TYPE_BOTTOM = 4;

	public static final int COMMENT_TYPE_TOP = 5;

	public static final int COMMENT_TYPE_ABSOLUTE = 7;

	public static final int COMMENT_TYPE_SCRIPT = 8;

	public static final int COLOR_DEFAULT = 0xFFFFFFFF;

	public static final int SHADOW_COLOR_DEFAULT = 0xFF000000;

	/**
	 * The top byte 0xB8 is 184, the same alpha as ALPHA_VALUE_DEFAULT.
	 */
	public static final int ALPHA_MASK_DEFAULT = 0xB8000000;

	public static final int ALPHA_VALUE_DEFAULT = 184;

	public static final int ALPHA_VALUE_MAX = 255;

	/** 默认的 Guest Id */
	public static final int DEFULAT_GUEST_ID = 0;
	
	/**
	 * Set only by init, from device width/height resources with a fallback of 0.
	 */
	public static int sStub_wdp = 0;

	public static int sStub_hdp = 0;

	public static float sLineHeightFactor;

	public static final LongSparseArray<Integer> sTextSizeToLineHeightCache = new LongSparseArray<Integer>();

	public static long sFlyDuration = 0L;

	private static final String TAG = "DanmakuConfig";

	public static float sDanmakuStrokenWidth = 3f;
	public static float sDanmakuStrokenWidthScaled = 3f;

	public static void init(Context context) {
		sStub_wdp = ResourcesHelper.getInteger(context, R.integer.blc_device_wdp, 0);
		sStub_hdp = ResourcesHelper.getInteger(context, R.integer.blc_device_hdp, 0);

		DebugLog.ifmt(TAG, "====================");
		DebugLog.ifmt(TAG, "= w%ddp h%ddp", sStub_wdp, sStub_hdp);

		// DEFAULT_FLY_DURATION_MILLIS is passed as the fallback value for the resource lookup.
		sFlyDuration = ResourcesHelper.getInteger(context, R.integer.config_danmaku_fly_duration,
				DEFAULT_FLY_DURATION_MILLIS);
		DebugLog.ifmt(TAG, "= fly duration %d", sFlyDuration);

		int conf_large_character_per_column = ResourcesHelper.getInteger(context, R.integer.config_danmaku_large_character_per_column,
				DEFAULT_LARGE_CHARACTER_PER_COLUMN);
		DebugLog.ifmt(TAG, "= %d large character(number 36) per column", conf_large_character_per_column);
		// With the default of 10 characters per column the factor is 1 / 10 / 38 = 1/380, about
		// 0.00263. The division is in float, so a configured 0 gives Infinity instead of throwing.
		sLineHeightFactor = 1f / conf_large_character_per_column / 38f;

		Resources resources = context.getResources();
		if (resources != null) {
			DisplayMetrics metrics = resources.getDisplayMetrics();
			if (metrics != null)
			{
				// Stroke is 1.2 pixels per density unit, e.g. density 2.0 gives 2.4.
				// sDanmakuStrokenWidthScaled is not changed here and keeps 3f.
				sDanmakuStrokenWidth = metrics.density * 1.2f;
			}
		}

		DebugLog.ifmt(TAG, "====================");
	}

}
