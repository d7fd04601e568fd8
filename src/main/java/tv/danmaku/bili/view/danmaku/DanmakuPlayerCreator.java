/*
 * Chooses the overlay implementation: option 1 gives DanmakuPlayer, option 2 gives
 * DanmakuPlayerDFM, and any other value decides from the codec config.
 */
package tv.danmaku.bili.view.danmaku;

import tv.danmaku.android.util.DebugLog;
import tv.danmaku.bili.CpuIdHelper;
import tv.danmaku.bili.player.PlayerCodecConfig;

public class DanmakuPlayerCreator {

	private static final String TAG = "DanmakuPlayerCreator";

	public static IDanmakuPlayer create(int opt, PlayerCodecConfig config) {
		IDanmakuPlayer danmakuPlayer;

		switch (opt) {
		case 1:
			danmakuPlayer = new DanmakuPlayer();
			break;
		case 2:
			danmakuPlayer = new DanmakuPlayerDFM();
			break;

		default:
			// ANDROID_PLAYER gets option 1 on low-profile hardware and option 2 otherwise; every
			// other player gets option 1, so the recursion is one level deep.
			switch (config.mPlayer) {
			case ANDROID_PLAYER:
				{
					DebugLog.d(TAG, "create DanmakuFlameMaster");
					boolean isLowProfileHardware = CpuIdHelper.isLowProfileHardware();
					danmakuPlayer = create(isLowProfileHardware ? 1 : 2,
							config);
				}
				break;
			default:
				DebugLog.d(TAG, "create DanmakuPlayerV1");
				danmakuPlayer = create(1, config);
				break;
			}
			break;
		}

		return danmakuPlayer;
	}
}
