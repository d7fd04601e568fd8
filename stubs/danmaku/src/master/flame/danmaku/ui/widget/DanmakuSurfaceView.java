/*
 * Stand-in for DanmakuFlameMaster's DanmakuSurfaceView: keeps the danmakus on a timeline and, on
 * each frame, draws the ones due at the timer's time on its canvas (scrolling ones across the
 * view, top and bottom ones centred), under the options of DanmakuGlobalConfig.DEFAULT.
 */
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.android.DanmakuGlobalConfig;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * The library's view is a SurfaceView drawn by its own drawing thread. This is a plain View drawn
 * in onDraw on the UI thread, redrawn by mFrame every 100 ms while playing.
 */
public class DanmakuSurfaceView extends View implements IDanmakuView {
    private static final long DEFAULT_DURATION = 4000;
    private static final Comparator<BaseDanmaku> BY_TIME = new Comparator<BaseDanmaku>() {
        @Override
        public int compare(BaseDanmaku lhs, BaseDanmaku rhs) {
            return lhs.time < rhs.time ? -1 : (lhs.time == rhs.time ? 0 : 1);
        }
    };

    private final List<BaseDanmaku> mDanmakus = new ArrayList<BaseDanmaku>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private DanmakuTimer mTimer = new DanmakuTimer();
    private DrawHandler.Callback mCallback;
    private boolean mPrepared;
    private boolean mPlaying;
    private long mBaseTime;
    private long mBaseUptime;
    /** While playing, a frame each 100 ms moves the timer on and redraws, as the drawing thread does. */
    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            if (mPlaying) {
                currentTime();
                invalidate();
                postDelayed(this, 100);
            }
        }
    };

    public DanmakuSurfaceView(Context context) {
        super(context);
    }

    @Override
    public void prepare(BaseDanmakuParser parser) {
        // Parses on the caller's thread and calls prepared() before returning. The library
        // prepares on its drawing handler and calls back later.
        List<BaseDanmaku> danmakus = parser.parse();
        synchronized (mDanmakus) {
            mDanmakus.clear();
            mDanmakus.addAll(danmakus);
            Collections.sort(mDanmakus, BY_TIME);
        }
        mTimer = parser.getTimer();
        mPrepared = true;
        if (mCallback != null)
            mCallback.prepared();
    }

    @Override
    public boolean isPrepared() {
        return mPrepared;
    }

    /** The timeline's time now; also written into the timer. */
    private long currentTime() {
        long time = mPlaying ? mBaseTime + SystemClock.uptimeMillis() - mBaseUptime : mBaseTime;
        mTimer.currMillisecond = time;
        return time;
    }

    private void setTime(long time) {
        mBaseTime = time;
        mBaseUptime = SystemClock.uptimeMillis();
        mTimer.currMillisecond = time;
        postInvalidate();
    }

    @Override
    public void start(long position) {
        mPlaying = true;
        setTime(position);
        removeCallbacks(mFrame);
        post(mFrame);
    }

    @Override
    public void addDanmaku(BaseDanmaku danmaku) {
        synchronized (mDanmakus) {
            int index = Collections.binarySearch(mDanmakus, danmaku, BY_TIME);
            mDanmakus.add(index < 0 ? -index - 1 : index, danmaku);
        }
        postInvalidate();
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void release() {
        mPlaying = false;
        mPrepared = false;
        synchronized (mDanmakus) {
            mDanmakus.clear();
        }
        postInvalidate();
    }

    @Override
    public void show() {
        post(new Runnable() {
            @Override
            public void run() {
                setVisibility(VISIBLE);
            }
        });
    }

    @Override
    public void hide() {
        post(new Runnable() {
            @Override
            public void run() {
                setVisibility(INVISIBLE);
            }
        });
    }

    @Override
    public void pause() {
        setTime(currentTime());
        mPlaying = false;
    }

    @Override
    public void resume() {
        long time = currentTime();
        mPlaying = true;
        setTime(time);
        removeCallbacks(mFrame);
        post(mFrame);
    }

    @Override
    public void seekTo(Long position) {
        setTime(position);
    }

    /**
     * Empty: no drawing cache is kept, whatever the flag, while the library turns its cache on or
     * off.
     */
    @Override
    public void enableDanmakuDrawingCache(boolean enable) {
    }

    /**
     * Empty: no frame-rate text is ever drawn, unlike the library, which shows it when asked.
     */
    @Override
    public void showFPS(boolean show) {
    }

    @Override
    public void setCallback(DrawHandler.Callback callback) {
        mCallback = callback;
    }

    /** The danmakus due at the time, in timeline order, within the configured maximum. */
    public List<BaseDanmaku> getVisibleDanmakus(long time) {
        DanmakuGlobalConfig config = DanmakuGlobalConfig.DEFAULT;
        List<BaseDanmaku> visible = new ArrayList<BaseDanmaku>();
        synchronized (mDanmakus) {
            for (BaseDanmaku danmaku : mDanmakus) {
                if (danmaku.time > time)
                    break;
                if (time < danmaku.time + duration(danmaku) && config.isVisible(danmaku))
                    visible.add(danmaku);
            }
        }
        int max = config.mMaximumVisibleSize;
        return max > 0 && visible.size() > max ? visible.subList(visible.size() - max, visible.size()) : visible;
    }

    private static long duration(BaseDanmaku danmaku) {
        long duration = danmaku.duration > 0 ? danmaku.duration : DEFAULT_DURATION;
        boolean scrolling = danmaku.type == BaseDanmaku.TYPE_SCROLL_RL || danmaku.type == BaseDanmaku.TYPE_SCROLL_LR;
        return scrolling ? (long) (duration * DanmakuGlobalConfig.DEFAULT.mScrollSpeedFactor) : duration;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mPrepared)
            return;
        long time = currentTime();
        DanmakuGlobalConfig config = DanmakuGlobalConfig.DEFAULT;
        int width = getWidth();
        int height = getHeight();
        int topLine = 0;
        int bottomLine = 0;
        for (BaseDanmaku danmaku : getVisibleDanmakus(time)) {
            mPaint.setTextSize(danmaku.textSize * config.mScaleTextSize);
            mPaint.setTypeface(config.mBold ? Typeface.create(config.mFont, Typeface.BOLD) : config.mFont);
            mPaint.setColor(danmaku.textColor);
            mPaint.setAlpha((int) (255 * config.mTransparency));
            String text = String.valueOf(danmaku.text);
            float textWidth = mPaint.measureText(text);
            float lineHeight = mPaint.getFontSpacing();
            int lines = Math.max(1, (int) (height / lineHeight));
            float progress = (float) (time - danmaku.time) / duration(danmaku);
            float x;
            float y;
            if (danmaku.type == BaseDanmaku.TYPE_FIX_TOP) {
                x = (width - textWidth) / 2;
                y = lineHeight * (1 + topLine++ % lines);
            } else if (danmaku.type == BaseDanmaku.TYPE_FIX_BOTTOM) {
                x = (width - textWidth) / 2;
                y = height - lineHeight * (bottomLine++ % lines);
            } else {
                float travelled = progress * (width + textWidth);
                x = danmaku.type == BaseDanmaku.TYPE_SCROLL_LR ? travelled - textWidth : width - travelled;
                y = lineHeight * (1 + (int) (Math.abs(danmaku.time / 100 + text.hashCode()) % lines));
            }
            canvas.drawText(text, x, y, mPaint);
            if (danmaku.underlineColor != 0) {
                mPaint.setColor(danmaku.underlineColor);
                canvas.drawLine(x, y + 2, x + textWidth, y + 2, mPaint);
            }
        }
        if (mPlaying)
            postInvalidateOnAnimation();
    }
}
