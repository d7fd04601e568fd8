package tv.danmaku.videoplayer.basic.resolvers;

import android.content.Context;
import android.os.Handler;

import tv.danmaku.videoplayer.basic.context.PlayerParamsHolder;

/**
 * Parsing data source.
 */
public interface IPlayerContextResolver {

	/** Set VideoParams resolver */
	void setParamsResolver(IVideoParamsResolver resolver);

	/** Set MediaResource resolver */
	void setMediaResourceResolver(IMediaResourceResolver resolver);

	/** Set Danmaku resolver */
	void setDanmakuResolver(IDanmakuResolver resolver);

	/** set player sdk resolver */
	void setPlayerSdkResolver(IPlayerSDKResolver resolver);

	/**
	 * Ask for data source, resolved.
	 */
    void resolve(Context context, Handler handler, PlayerParamsHolder holder);

	/** cancel resolve */
	void cancel();
}
