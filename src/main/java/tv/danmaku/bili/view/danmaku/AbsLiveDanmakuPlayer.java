/*
 * Keeps at most one live-comment socket client for a player subclass. The first
 * startLiveSocketClientIfNeeded call for a live stream with a cid creates and starts it, and later
 * calls only resume it. The pause, resume and release methods do nothing until a client exists.
 */
package tv.danmaku.bili.view.danmaku;

import java.io.IOException;

import tv.danmaku.android.util.DebugLog;
import tv.danmaku.bili.api.mediaresource.resolver.ResolveParams;
import tv.danmaku.bili.player.PlayerParams;
import tv.danmaku.bili.view.danmaku.socket.DanmakuSocketClient;

public abstract class AbsLiveDanmakuPlayer {

	private DanmakuSocketClient mDanmakuSocketClient;

	protected void startLiveSocketClientIfNeeded(
			PlayerParams playerParams,
			DanmakuSocketClient.OnDanmakuArriveListener listener) {
		if (playerParams.isLive() && !playerParams.isEmptyCid()) {
			if (mDanmakuSocketClient == null) {
				try {
					ResolveParams resolveParams = playerParams.obtainResolveParams();
					// A cid that is not an integer throws here before the field is set, so a later
					// call tries again.
					int roomid = Integer.valueOf(resolveParams.mCid);
					mDanmakuSocketClient = new DanmakuSocketClient(roomid, 0);
					mDanmakuSocketClient.setOnDanmakuArriveListener(listener);
					mDanmakuSocketClient.start();
				} catch (NumberFormatException e) {
					DebugLog.printStackTrace(e);
				} catch (IOException e) {
					DebugLog.printStackTrace(e);
				}
			} else
				mDanmakuSocketClient.resumeSocket();
		}
	}
	
	protected void pauseLiveSocketClient() {
		if (mDanmakuSocketClient != null) {
			mDanmakuSocketClient.pauseSocket();
		}
	}

	protected void releaseLiveSocketClient() {
		if (mDanmakuSocketClient != null) {
			// The field is not cleared after close, so a later startLiveSocketClientIfNeeded takes
			// the resumeSocket branch instead of building a new client.
			mDanmakuSocketClient.pauseSocket();
			mDanmakuSocketClient.close();
		}
	}

	protected void resumeLiveSocketClient() {
		if (mDanmakuSocketClient != null)
			mDanmakuSocketClient.resumeSocket();
	}
	
}
