/*
 * Describes a progress control: reading and setting progress and maximum, touch tracking, and seek
 * state.
 */
package tv.danmaku.videoplayer.basic.mediacontroller;

public interface Seekable {
	int getProgress();

	void setProgress(int progress);

	int getMax();

	void updateCurrentPosition(int progress, int max);

	void onProgressChanged(int progress, boolean fromUser);

	void onStartTrackingTouch();

	void onStopTrackingTouch();

	boolean isSeeking();
}
