/*
 * Adapts the Tencent video view to the IVideoViewController interface. Width, height and
 * keep-screen-on are forwarded to the wrapped mView. The init, binding and surface callbacks are
 * empty, and custom surface formats are reported as allowed.
 */
package tv.danmaku.videoplayer.core.videoview;

import android.view.View;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class TencentVideoView extends tv.danmaku.media.tencent.TencentVideoView implements IVideoViewController {

    public TencentVideoView(View view) {
        super(view);
    }

    @Override
    public String getName() {
        // Returns the fully qualified name of this subclass, not that of the Tencent superclass.
        return TencentVideoView.class.getName();
    }

    @Override
    public int getWidth() {
        return mView.getWidth();
    }

    @Override
    public int getHeight() {
        return mView.getHeight();
    }

    @Override
    public void initVideoView() {
    }

    @Override
    public void unInitVideoView() {
    }

    @Override
    public void onBindProxy(IVideoViewProxy proxy) {
    }

    @Override
    public void onBindDisplayTarget(IMediaPlayer player) {
    }

    @Override
    public void onSetKeepScreenOn(boolean keepScreenOn) {
        // Guards against a null mView, which the size getters do not check.
        if (mView != null) {
            mView.setKeepScreenOn(keepScreenOn);
        }
    }

    @Override
    public void onChangeSurfaceSize(int width, int height) {
    }


    @Override
    public void onReleaseSurface(IMediaPlayer player) {
    }

    @Override
    public void onSetSurfaceFormat(int format) {
    }

    @Override
    public void onResetSurfaceHolderType(int type) {
    }

    @Override
    public boolean isAllowCustomSurfaceFormat() {
        return true;
    }

}
