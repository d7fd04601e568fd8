/*
 * Plays one path at a time with android.media.MediaPlayer, and exposes it as a
 * MediaController.MediaPlayerControl. setVideoPath releases any earlier player and prepares a new
 * one asynchronously. Until onPrepared sets mPrepared, start and seekTo only record what to do,
 * and onPrepared applies it. The surface holder callback attaches the display to the current
 * player whenever a surface exists. onLayout sizes the surface from the aspect ratio and the video
 * size learned in onPrepared.
 */
package tv.danmaku.bili.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;

import java.io.IOException;

import tv.danmaku.android.util.DebugLog;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Plays one video path with android.media.MediaPlayer on a surface, sized by the aspect ratio.
 * Listeners get the player's events with a null IMediaPlayer.
 */
public class PlayerVideoView extends FrameLayout implements MediaController.MediaPlayerControl {
    private static final String TAG = "PlayerVideoView";

    public PlayerCodecConfig mCodecConfig;
    public int mAvid;
    public PlayerContext mParamsHolder;

    private final SurfaceView mSurfaceView;
    private MediaPlayer mMediaPlayer;
    /**
     * Guards every MediaPlayer call that needs a prepared player; the getters return fallbacks
     * while it is false.
     */
    private boolean mPrepared;
    /**
     * Set by start and cleared by pause, completion, error and release, so it tells onPrepared
     * whether to begin playing.
     */
    private boolean mStartWhenPrepared;
    /**
     * 0 means no pending seek, so a pending seek to position 0 is dropped.
     */
    private int mSeekWhenPrepared;
    private int mBufferPercentage;
    private int mVideoWidth;
    private int mVideoHeight;
    private PlayerStrategy.AspectRatio mAspectRatio = PlayerStrategy.AspectRatio.RATIO_ADJUST_CONTENT;

    private IMediaPlayer.OnInfoListener mOnInfoListener;
    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;

    public PlayerVideoView(Context context) {
        this(context, null);
    }

    public PlayerVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The player may be created before the surface exists or may outlive it, so the
                // display is attached and detached here as the surface comes and goes.
                if (mMediaPlayer != null)
                    mMediaPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (mMediaPlayer != null)
                    mMediaPlayer.setDisplay(null);
            }
        });
        setFocusable(true);
    }

    /**
     * The playback of this context, played by the player that the strategy picks first.
     */
    public void setPlayParams(PlayerContext context) {
        mParamsHolder = context;
        // Only records the context and config; playback starts from setVideoPath.
        mCodecConfig = PlayerStrategy.getFirstPlayerConfig(context);
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    /**
     * Releases any earlier player and prepares this path.
     */
    public void setVideoPath(String path) {
        // Clears all prepare, seek and buffer state from the earlier path before the new player is
        // built.
        release();
        DebugLog.ifmt(TAG, "play %s", path);
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                mVideoWidth = mp.getVideoWidth();
                mVideoHeight = mp.getVideoHeight();
                // The video size is now known, so the surface is laid out again for
                // RATIO_ADJUST_CONTENT.
                requestLayout();
                if (mOnPreparedListener != null)
                    mOnPreparedListener.onPrepared(null);
                // The listener is told first, then a stored seek is applied and playback started,
                // so start and seekTo calls made inside the listener count as well.
                if (mSeekWhenPrepared > 0)
                    seekTo(mSeekWhenPrepared);
                if (mStartWhenPrepared)
                    start();
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mStartWhenPrepared = false;
                if (mOnCompletionListener != null)
                    mOnCompletionListener.onCompletion(null);
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mStartWhenPrepared = false;
                // With no listener, or one that returns false, MediaPlayer goes on to call its
                // completion listener.
                return mOnErrorListener != null && mOnErrorListener.onError(null, what, extra);
            }
        });
        mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return mOnInfoListener != null && mOnInfoListener.onInfo(null, what, extra);
            }
        });
        mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                mBufferPercentage = percent;
            }
        });
        try {
            mMediaPlayer.setDataSource(path);
            // If the surface is not ready yet, surfaceCreated attaches the display later.
            if (mSurfaceView.getHolder().getSurface() != null && mSurfaceView.getHolder().getSurface().isValid())
                mMediaPlayer.setDisplay(mSurfaceView.getHolder());
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            DebugLog.printStackTrace(e);
            // A failure to open or prepare is reported as MEDIA_ERROR_UNKNOWN with extra 0.
            if (mOnErrorListener != null)
                mOnErrorListener.onError(null, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        } catch (RuntimeException e) {
            DebugLog.printStackTrace(e);
            if (mOnErrorListener != null)
                mOnErrorListener.onError(null, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public void start() {
        // Before preparation this only records the wish; onPrepared starts playback.
        mStartWhenPrepared = true;
        if (mPrepared)
            mMediaPlayer.start();
    }

    @Override
    public void pause() {
        // Clearing the flag keeps a pending prepare from starting playback.
        mStartWhenPrepared = false;
        if (mPrepared && mMediaPlayer.isPlaying())
            mMediaPlayer.pause();
    }

    public void resume() {
        start();
    }

    public void stopPlayback() {
        release();
    }

    private void release() {
        if (mMediaPlayer != null) {
            // reset comes before release; the fields are cleared even when there was no player.
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPrepared = false;
        mStartWhenPrepared = false;
        mSeekWhenPrepared = 0;
        mBufferPercentage = 0;
    }

    @Override
    public int getDuration() {
        // -1 signals an unknown duration before the player is prepared.
        return mPrepared ? mMediaPlayer.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return mPrepared ? mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int pos) {
        if (mPrepared) {
            mMediaPlayer.seekTo(pos);
            mSeekWhenPrepared = 0;
        } else {
            mSeekWhenPrepared = pos;
        }
    }

    @Override
    public boolean isPlaying() {
        return mPrepared && mMediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return mBufferPercentage;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        // 0 when no player exists.
        return mMediaPlayer != null ? mMediaPlayer.getAudioSessionId() : 0;
    }

    public void setAspectRatio(PlayerStrategy.AspectRatio ratio) {
        mAspectRatio = ratio;
        requestLayout();
    }

    /**
     * Lays the surface out centred, at the size that the aspect ratio gives.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        float ratio;
        switch (mAspectRatio) {
            case RATIO_4_3_INSIDE:
                ratio = 4f / 3f;
                break;
            case RATIO_16_9_INSIDE:
                ratio = 16f / 9f;
                break;
            case RATIO_ADJUST_CONTENT:
                // 0 when the video size is not known yet, which lets the surface fill the whole
                // view.
                ratio = mVideoWidth > 0 && mVideoHeight > 0 ? (float) mVideoWidth / mVideoHeight : 0;
                break;
            default:
                ratio = 0;
        }
        int surfaceWidth = width;
        int surfaceHeight = height;
        // A ratio of 0 keeps the full view size. For example, a 1920x1080 view at 4:3 gives 1920 >
        // 1440, so the surface is 1440 wide with x = 240. A 1000x1000 view at 16:9 gives a surface
        // 562 high with y = 219.
        if (ratio > 0 && height > 0) {
            if (width > height * ratio)
                surfaceWidth = (int) (height * ratio);
            else
                surfaceHeight = (int) (width / ratio);
        }
        int x = (width - surfaceWidth) / 2;
        int y = (height - surfaceHeight) / 2;
        mSurfaceView.measure(MeasureSpec.makeMeasureSpec(surfaceWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(surfaceHeight, MeasureSpec.EXACTLY));
        mSurfaceView.layout(x, y, x + surfaceWidth, y + surfaceHeight);
        // Every other child, such as an overlay, covers the whole view.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mSurfaceView)
                child.layout(0, 0, width, height);
        }
    }
}
