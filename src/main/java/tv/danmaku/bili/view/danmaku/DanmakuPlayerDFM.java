/*
 * Drives a danmaku surface view laid over video playback and keeps its clock in step with an
 * animation ticker. initView adds the view and starts a background HandlerThread; start stores the
 * parameters and posts START, so it must follow initView. Once the view reports prepared,
 * PlayerHandler serializes start, pause, resume, seek and a periodic sync on that thread. Comments
 * from the live socket or from appends are parsed and added to the view directly. Handled messages
 * hold the outer instance's lock, and release takes the same lock before freeing the view, so the
 * two never overlap.
 */
package tv.danmaku.bili.view.danmaku;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;

import com.bilibili.tv.R;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.android.DanmakuGlobalConfig;
import master.flame.danmaku.ui.widget.DanmakuSurfaceView;

import org.json.JSONException;

import tv.danmaku.videoplayer.core.android.utils.ResourcesHelper;
import tv.danmaku.android.TypeFaceHelper;
import tv.danmaku.android.util.DebugLog;
import tv.danmaku.bili.player.PlayerParams;
import tv.danmaku.bili.view.danmaku.comment.CommentItem;
import tv.danmaku.bili.view.danmaku.comment.DanmakuParser;
import tv.danmaku.bili.view.danmaku.socket.DanmakuSocketClient;

public class DanmakuPlayerDFM
        extends AbsLiveDanmakuPlayer
        implements IDanmakuPlayer, DanmakuSocketClient.OnDanmakuArriveListener {
    public static final String TAG = "DanmakuPlayerDFM";
    private IDanmakuView mDanmakuView;
    private DanmakuParser mParser;
    private DanmakuPlayerInfo mInfo;
    private HandlerThread mThread;
    private PlayerHandler mHandler;
    private DanmakuDocument mDanmakuDocument;
    private PlayerParams mPlayerParams;
    private DanmakuAnimationTicker mAnimationTicker;
    private ViewGroup mRootView;
    /**
     * Base stroke width: prepareAndStart overwrites it from DanmakuConfig, and the TEXTSIZE_SCALE
     * option multiplies it by the new scale.
     */
    public float mDanmakuStrokenWidth = 3.5f;

    @Override
    public void onDanmakuData(String commentText) {
        try {
            // Socket comments are always treated as live; a JSON parse error is printed and that
            // comment is dropped.
            onDanmakuAppended(DanmakuDocument.parseRawJsonDanmaku(commentText), true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDanmakuAppended(CommentItem item) {
        // Reads mPlayerParams, so start must already have run.
        onDanmakuAppended(item, mPlayerParams.isLive());
    }

    private void onDanmakuAppended(CommentItem item, boolean isLiveDanmaku) {
        // Items that arrive before the view is prepared are dropped, not queued.
        if (item == null || mParser == null || mAnimationTicker == null
                || mDanmakuView == null || !mDanmakuView.isPrepared()) {
            return;
        }


        BaseDanmaku danmaku = mParser.parseItem(item, 0);
        if (danmaku == null)
            return;


        // A comment with no time is scheduled 50 ms after the current danmaku time, e.g. a timer
        // at 12000 gives 12050, so it shows almost at once instead of landing in the past.
        if (danmaku.time <= 0)
            danmaku.time = mParser.getDanmakuTimer().currMillisecond + 50;

        if (isLiveDanmaku) {
            danmaku.isLive = true;
        } else {
            // Non-live appended comments are drawn with an opaque green underline.
            danmaku.underlineColor = 0xFF00FF00;
        }
        mDanmakuView.addDanmaku(danmaku);
    }

    @Override
    public void initView(ViewGroup rootView) {

        // Returning here leaves mDanmakuView and mHandler unset, and start, pause, resume and
        // seekTo all use mHandler.
        if (rootView.getContext() == null)
            return;

        mRootView = rootView;
        mDanmakuView = new DanmakuSurfaceView(rootView.getContext());
        rootView.addView(mDanmakuView.getView(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        DanmakuConfig.init(rootView.getContext());
        // All PlayerHandler work runs on this thread, away from the caller's thread.
        mThread = new HandlerThread("DFM");
        mThread.start();
        mHandler = new PlayerHandler(mThread.getLooper());
    }

    @Override
    public void start(PlayerParams playerParams, DanmakuDocument danmakuDocument,
                      DanmakuAnimationTicker animationTicker) {
        mPlayerParams = playerParams;
        // The scaled stroke width is the static base times the text scale, e.g. a base of 2 and a
        // scale of 1.5 give 3.
        DanmakuConfig.sDanmakuStrokenWidthScaled = DanmakuConfig.sDanmakuStrokenWidth * playerParams.mDanmakuTextSizeScaleFactor;

        mDanmakuDocument = danmakuDocument;
        mAnimationTicker = animationTicker;
        // START is handled on the handler thread and reads the fields set above, so they must be
        // assigned first.
        mHandler.sendEmptyMessage(PlayerHandler.START);

        startLiveSocketClientIfNeeded(playerParams, this);
    }

    @Override
    public void stop() {
        release();
    }

    @Override
    public void release() {
        // Order: stop the socket, queue QUIT on the handler, release the view under the lock so no
        // handled message is using it, then stop the thread.
        pauseLiveSocketClient();

        if (mHandler != null) {
            mHandler.quit();
            mHandler = null;
        }

        synchronized (this) {
            if (mDanmakuView != null) {
                mDanmakuView.release();
                mDanmakuView = null;
            }
        }


        if (mThread != null) {
            mThread.quit();
            mThread.interrupt();
            mThread = null;
        }

    }

    @Override
    public void show() {
        if (mDanmakuView != null)
            mDanmakuView.show();
    }

    @Override
    public void hide() {
        if (mDanmakuView != null)
            mDanmakuView.hide();
    }

    @Override
    public boolean isShowing() {
        return mDanmakuView != null ? mDanmakuView.isShown() : false;
    }

    @Override
    public void pause() {
        pauseLiveSocketClient();
        // Cancels any pending pause-then-resume and sync so that neither restarts playback after
        // this pause.
        mHandler.removePauseDelayResume();
        mHandler.removeMessages(PlayerHandler.SYNC_TIMER);
        mHandler.sendEmptyMessage(PlayerHandler.PAUSE);
    }

    @Override
    public void resume() {
        resumeLiveSocketClient();
        mHandler.sendEmptyMessage(PlayerHandler.RESUME);
        // Resyncs 100 ms after resuming, so the view catches up with where the video now is.
        mHandler.sendEmptyMessageDelayed(PlayerHandler.SYNC_TIMER, 100);
    }

    @Override
    public void clear() {
    }

    @Override
    public void seekTo(long msec) {
        // Only the last seek within a 100 ms window gets through. The view seeks to the ticker's
        // current offset, not to msec.
        mHandler.removeMessages(PlayerHandler.SEEK_TO);
        mHandler.sendMessageDelayed(mHandler.obtainMessage(PlayerHandler.SEEK_TO, msec), 100);
    }

    @Override
    public void setViewPortSize(int width, int height) {
    }

    @Override
    public DanmakuPlayerInfo getInfo() {
        if (mInfo == null) {
            mInfo = new DanmakuPlayerInfo();
            mInfo.mDanmakuPlayer = this;
        }
        // The name is refreshed on every call and reads "N/A" until initView has set mRootView.
        mInfo.mName = mRootView == null ? "N/A" : mRootView.getResources().getString(
                R.string.pref_summary_danmaku_engine_dfm);
        return mInfo;
    }


    @Override
    public void setDanmakuOption(DanmakuOptionName name, IDanmakuPlayer.OptionValue<?>... values) {
        // Each option reads values[0] as the type it expects; a block flag is inverted into a
        // visibility flag.
        if (name.equals(DanmakuOptionName.BLOCK_TOP)) {
            DanmakuGlobalConfig.DEFAULT.setFTDanmakuVisibility(!(Boolean) values[0].get());
        } else if (name.equals(DanmakuOptionName.BLOCK_SCROLL)) {
            boolean block = (Boolean) values[0].get();
            DanmakuGlobalConfig.DEFAULT.setR2LDanmakuVisibility(!block)
                    .setL2RDanmakuVisibility(!block);
        } else if (name.equals(DanmakuOptionName.BLOCK_BOTTOM)) {
            DanmakuGlobalConfig.DEFAULT.setFBDanmakuVisibility(!(Boolean) values[0].get());
        } else if (name.equals(DanmakuOptionName.BLOCK_GUEST)) {
            boolean block = (Boolean) values[0].get();
            if (block) {
                // Blocking guests blacklists user id 0; calling with no ids clears the list.
                DanmakuGlobalConfig.DEFAULT.setUserIdBlackList(0);
            } else {
                DanmakuGlobalConfig.DEFAULT.setUserIdBlackList();
            }
        } else if (name.equals(DanmakuOptionName.BLOCK_COLORFUL)) {
            boolean block = (Boolean) values[0].get();
            if (block) {
                // A white list holding only opaque white hides every coloured comment.
                DanmakuGlobalConfig.DEFAULT.setColorValueWhiteList(0xFFFFFFFF);
            } else {
                DanmakuGlobalConfig.DEFAULT.setColorValueWhiteList();
            }
        } else if (name.equals(DanmakuOptionName.MAX_ON_SCREEN)) {
            int maxOnScreen = ((Integer) values[0].get()).intValue();
            // A negative value falls back to the resource default; 150 is passed to the config as
            // 0.
            if (maxOnScreen < 0) {
                maxOnScreen = ResourcesHelper.getInteger(mRootView.getContext(), R.integer.config_danmaku_max_danmaku_on_screen, -1);
            }
            DanmakuGlobalConfig.DEFAULT.setMaximumVisibleSizeInScreen(maxOnScreen == 150 ? 0 : maxOnScreen);
        } else if (name.equals(DanmakuOptionName.SCROLL_SPPED_FACTOR)) {
            DanmakuGlobalConfig.DEFAULT.setScrollSpeedFactor(((Float) values[0].get()).floatValue());
        } else if (name.equals(DanmakuOptionName.TRANSPARENCY)) {
            DanmakuGlobalConfig.DEFAULT.setDanmakuTransparency((Float) values[0].get());
        } else if (name.equals(DanmakuOptionName.TEXTSIZE_SCALE)) {
            float scalefactor = ((Float) values[0].get()).floatValue();
            DanmakuGlobalConfig.DEFAULT
                    .setDanmakuStyle(mPlayerParams.mDanmakuTextStyle, mDanmakuStrokenWidth * scalefactor)
                    .setScaleTextSize(scalefactor);
            DanmakuConfig.sDanmakuStrokenWidthScaled = DanmakuConfig.sDanmakuStrokenWidth * mPlayerParams.mDanmakuTextSizeScaleFactor;
        }

    }

    /**
     * Message loop that owns the prepared, paused and sync state. Its message ids run from 1001
     * upward.
     */
    class PlayerHandler extends Handler {
        public static final int MSG_BASE_ID = 1000;
        public static final int START = MSG_BASE_ID + 1;
        public static final int STOP = MSG_BASE_ID + 2;
        public static final int QUIT = MSG_BASE_ID + 3;
        public static final int PAUSE = MSG_BASE_ID + 4;
        public static final int RESUME = MSG_BASE_ID + 5;
        private static final int SEEK_TO = MSG_BASE_ID + 6;
        private static final int SYNC_TIMER = MSG_BASE_ID + 7;
        private static final int PAUSE_DELAY_RESUME = MSG_BASE_ID + 8;

        /**
         * Period of the sync loop in milliseconds.
         */
        private static final long SyncInterval = 1500;
        private boolean mPrepared;
        // -1 until the first check, so a video still at 0 when the view starts is not taken
        // for a stalled one.
        private long mLastVideoTime = -1;
        private boolean quitFlag;
        private DanmakuTimer mDanmakuTimer;
        private boolean isPaused;
        private boolean inPauseDelayingState;
        /**
         * Counts consecutive checks where the danmaku clock is more than 30 s ahead near the start
         * of the video.
         */
        private int mTryCount;// 不同步计数器

        public PlayerHandler(Looper looper) {
            super(looper);
        }

        public PlayerHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            // Once QUIT has been handled, any message still delivered is ignored.
            if (quitFlag)
                return;

            synchronized (DanmakuPlayerDFM.this) {
            switch (msg.what) {
                case START:
                    prepareAndStart();
                    break;
                case QUIT:
                    removeCallbacksAndMessages(null);
                    inPauseDelayingState = false;
                    quitFlag = true;
                    getLooper().quit();
                    break;
                case PAUSE:
                    pausePlayer();
                    break;
                case RESUME:
                    // obj is non-null only for the RESUME queued by PAUSE_DELAY_RESUME, which then
                    // resyncs and leaves the delaying state.
                    Long fromDelayState = (Long) msg.obj;
                    if (fromDelayState != null) {
                        syncTimer();
                        inPauseDelayingState = false;
                    }
                    resumePlayer();
                    break;
                case SEEK_TO:
                    Long seekMs = (Long) msg.obj;
                    if (seekMs != null)
                        seekToMsec(seekMs);
                    break;
                case SYNC_TIMER:
                    syncTimer();
                    break;
                case PAUSE_DELAY_RESUME:
                    // Pauses the view, clears every pending message (sync included) and resumes
                    // after delay ms. If the danmaku was 1200 ms ahead, it stays still for 1200 ms
                    // while the video catches up.
                    Long delay = (Long) msg.obj;
                    if (delay != null) {
                        pausePlayer();
                        removeCallbacksAndMessages(null);
                        sendMessageDelayed(obtainMessage(RESUME, delay), delay);
                    }
                    break;
            }
            }
        }

        private void seekToMsec(Long seekPos) {
            if (!isPrepared()) {
                // While not prepared, retries every 100 ms, adding 100 to the target each time to
                // follow the playing video.
                sendMessageDelayed(obtainMessage(SEEK_TO, seekPos + 100), 100);
                return;
            }
            removeMessages(PAUSE_DELAY_RESUME);
            boolean paused = isPaused;
            mDanmakuView.seekTo(mAnimationTicker.currentOffsetTickMillis());
            // A seek made while paused pauses again and records the ticker time, so the next sync
            // sees no movement and keeps it paused.
            if (paused) {
                pausePlayer();
                mLastVideoTime = mAnimationTicker.currentOffsetTickMillis();
                syncTimer();
            }

            // A seek during a pause-delay ends that state and restarts the sync loop, which
            // PAUSE_DELAY_RESUME had cleared.
            if (inPauseDelayingState) {
                inPauseDelayingState = false;
                syncTimer();
            }
        }

        private void syncTimer() {
            // Live streams are never synced; returning here also stops the loop, since nothing is
            // rescheduled.
            if (mPlayerParams != null && mPlayerParams.isLive()) {
                return;
            }

            removeMessages(SYNC_TIMER);
            if (isPrepared()) {
                long video_time = mAnimationTicker.currentOffsetTickMillis();
                long danmaku_time = mDanmakuTimer.currMillisecond;
                long diff;
                // An unchanged ticker since the last check means the video is stalled or paused,
                // so the danmaku pauses too.
                if (mLastVideoTime == video_time) {
                    pausePlayer();
                } else {
                    if (isPaused) {
                        resumePlayer();
                    } else if (((diff = danmaku_time - video_time) > 500) && diff <= 3000) {
                        mLastVideoTime = video_time;
                        pauseDelayResume(diff);
                        return;
                    } else {
                        // Near the start (video under 3 s) with the danmaku over 30 s ahead, the
                        // view is moved to the video time only on the sixth such check, and the
                        // counter then resets.
                        if (video_time < 3000 && diff > 30000) {
                            mTryCount++;
                            if (mTryCount > 5) {
                                mTryCount = 0;
                                if (mDanmakuView.isPrepared()) {
                                    mDanmakuView.seekTo(video_time);
                                } else {
                                    mDanmakuView.start(video_time);
                                }
                            }
                        } else if (diff < -3000 || diff > 3000) {// 超过3s
                            obtainMessage(SEEK_TO, video_time).sendToTarget();
                        }
                    }
                }
                // Kept for stall detection on the next round.
                mLastVideoTime = mAnimationTicker.currentOffsetTickMillis();
            }
            // Rescheduled every 1500 ms even while not prepared, so syncing begins once
            // preparation finishes.
            sendEmptyMessageDelayed(SYNC_TIMER, SyncInterval);
        }

        /**
         * Clearing the queue first makes QUIT the next message handled.
         */
        public void quit() {
            removeCallbacksAndMessages(null);
            inPauseDelayingState = false;
            sendEmptyMessage(QUIT);
            DebugLog.e(TAG, "sendEmptyMessage release");
        }

        private void pauseDelayResume(Long delay) {
            if (isPrepared()) {
                // The flag tells a later seek that it interrupted a pause-delay.
                inPauseDelayingState = true;
                obtainMessage(PAUSE_DELAY_RESUME, delay).sendToTarget();
            }
        }

        public void removePauseDelayResume() {
            removeMessages(PAUSE_DELAY_RESUME);
            inPauseDelayingState = false;
        }

        private void resumePlayer() {
            // Before preparation, retries every 500 ms until the view is ready.
            if (!isPrepared()) {
                sendEmptyMessageDelayed(RESUME, 500);
                return;
            }
            isPaused = false;
            mDanmakuView.resume();
        }

        private void pausePlayer() {
            if (!isPrepared()) {
                sendEmptyMessageDelayed(PAUSE, 500);
                return;
            }
            isPaused = true;
            mDanmakuView.pause();
            // Records the ticker so that, if the video is paused too, the next sync finds it
            // unchanged and stays paused.
            mLastVideoTime = mAnimationTicker.currentOffsetTickMillis();
        }

        private void prepareAndStart() {
            mAnimationTicker.startTicker();
            mParser = new DanmakuParser(mDanmakuDocument);
            mDanmakuView.enableDanmakuDrawingCache(true);
            mDanmakuView.showFPS(false);
            int danmakuMaxOnScreen = mPlayerParams.mDanmakuMaxOnScreen;
            if (danmakuMaxOnScreen < 0) {
                // A negative setting falls back to the resource default.
                danmakuMaxOnScreen = ResourcesHelper.getInteger(mRootView.getContext(), R.integer.config_danmaku_max_danmaku_on_screen, -1);
            }

            Typeface dmFont;
            Context context = mRootView.getContext();
            // A disabled font and a failed asset load both leave the typeface null, i.e. the
            // system font.
            if (mPlayerParams.mDanmakuDisableDanmakuTtf) {
                dmFont = null;
                DebugLog.i(TAG, "use system font");
            } else {
                dmFont = TypeFaceHelper.createFromAsset(context, "fonts/danmaku.ttf");
                if (dmFont != null)
                    DebugLog.i(TAG, "load font danmaku.ttf");
                else {
                    DebugLog.w(TAG, "failed to load font danmaku.ttf");
                }
            }
            mDanmakuStrokenWidth = DanmakuConfig.sDanmakuStrokenWidth;
            DanmakuGlobalConfig.DEFAULT.setTypeface(dmFont)
                    .setFTDanmakuVisibility(!mPlayerParams.mDanmakuBlockTop)
                    .setFBDanmakuVisibility(!mPlayerParams.mDanmakuBlockBottom)
                    .setL2RDanmakuVisibility(!mPlayerParams.mDanmakuBlockToRight)
                    .setR2LDanmakuVisibility(!mPlayerParams.mDanmakuBlockToLeft)
                    .setMaximumVisibleSizeInScreen(mPlayerParams.mDanmakuMaxOnScreen == 150 ? 0 : danmakuMaxOnScreen)
                    .setDanmakuStyle(mPlayerParams.mDanmakuTextStyle, mDanmakuStrokenWidth * mPlayerParams.mDanmakuTextSizeScaleFactor)
                    .setDanmakuTransparency(mPlayerParams.mDanmakuDisableAlpha ? 1f : mPlayerParams.mDanmakuAlphaFactor)
                    .setScaleTextSize(mPlayerParams.mDanmakuTextSizeScaleFactor)
                    .setScrollSpeedFactor(mPlayerParams.mDanmakuDurationFactor)
                    .setDanmakuBold(mPlayerParams.mDanmakuTextStyleBold);

            if (mPlayerParams.mDanmakuBlockGuest) {
                DanmakuGlobalConfig.DEFAULT.setUserIdBlackList(0);
            } else {
                DanmakuGlobalConfig.DEFAULT.setUserIdBlackList();
            }


            if (mPlayerParams.mDanmakuBlockColorful) {
                DanmakuGlobalConfig.DEFAULT.setColorValueWhiteList(0xFFFFFFFF);
            } else {
                DanmakuGlobalConfig.DEFAULT.setColorValueWhiteList();
            }

            mDanmakuView.setCallback(new DrawHandler.Callback() {

                @Override
                public void updateTimer(DanmakuTimer timer) {}

                @Override
                public void prepared() {
                    // The view starts at the ticker's current offset; the timer is captured and
                    // mPrepared set before the first sync, which needs both.
                    mDanmakuView.start(mAnimationTicker.currentOffsetTickMillis());
                    mDanmakuTimer = mParser.getDanmakuTimer();
                    mPrepared = true;
                    syncTimer();
                }
            });
            // Prepare runs after the callback is set, so the prepared notification is not missed.
            mDanmakuView.prepare(mParser);
        }

        public boolean isPrepared() {
            // Reports false once the view is released or before the parser exists, even if
            // mPrepared was set.
            if (mDanmakuView == null || mParser == null) {
                return false;
            }

            return mPrepared;
        }
    }

}
