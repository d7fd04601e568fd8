package tv.danmaku.videoplayer.basic.mediacontroller;

import android.view.ViewGroup;

public interface IMediaController {
	/** Attach to a container view */
	void attachTo(ViewGroup root);

	/** Detach from the container view */
	void detachFrom(ViewGroup root);

	/** Whether the media controller is attached to a container view */
	boolean isAttached();

	/** Whether the media controller is shwon */
	boolean isShowing();

	/** Show the media controller and hide after 6 seconds */
	void show();

	/** Show the media controller always */
	void showAlways();

	/** Show the media controller and hide after 'timeout' milliseconds */
	void show(long timeout);

	/** Switch to immediately hide the media controller */
	void hide();

	/**
	 * While shown, turning this on starts ticks at once and turning it off stops them.
	 */
	void enableAutoRefresh(boolean mIsEnableAutoRefresh);

	/** Refresh to your ui */
	void forceRefresh();

	/**
	 * Registering the same listener twice adds it only once.
	 */
	void registeOnRefreshListener(OnRefreshListener listener);

	void unregisteOnRefreshListener(OnRefreshListener listener);

	/** Release res */
	void release();

	void setOnVisibilityChangedListener(OnVisibilityChangedListener listener);

	void onShown();

	void onHide();

	interface OnRefreshListener {
		/**
		 * refreshCount is -1 for a forced refresh and 1 or more for timed ticks; delay is the tick
		 * period in ms.
		 */
		void onRefresh(IMediaController mediaContoller, int refreshCount, long delay,
                       boolean onUserMoving);
	}

	interface OnVisibilityChangedListener {
		void onMediaControllerShown();

		void onMediaControllerHide();
	}
}
