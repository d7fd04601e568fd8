/*
 * Drives a view-based comment overlay. A java.util.Timer ticks every 100 ms, and FireDanmakuTask
 * reposts each tick to the UI Handler. There, fireDanmaku reads the ticker offset, gathers live
 * items and a window of archived items from the DanmakuDocument, filters them by the block flags
 * and the on-screen limit, and adds a CommentView for each new item to the root view. Finished
 * views return through handleMessage with what 10001, which removes them and hands them to the
 * recycler for later ticks. mActiveDanmakuSet stops overlapping fetch windows from firing an item
 * twice. initView must run before start, because start and the firing path use mRootView and
 * mHandler.
 */
package tv.danmaku.bili.view.danmaku;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.tv.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

import tv.danmaku.android.BuildHelper;
import tv.danmaku.videoplayer.core.android.utils.ResourcesHelper;
import tv.danmaku.android.TypeFaceHelper;
import tv.danmaku.android.WindowManagerHelper;
import tv.danmaku.android.util.DebugLog;
import tv.danmaku.bili.player.PlayerParams;
import tv.danmaku.bili.view.danmaku.comment.CommentItem;
import tv.danmaku.bili.view.danmaku.comment.CommentView;
import tv.danmaku.bili.view.danmaku.comment.CommentViewRecycler;
import tv.danmaku.bili.view.danmaku.socket.DanmakuSocketClient;

public final class DanmakuPlayer extends AbsLiveDanmakuPlayer implements Handler.Callback, IDanmakuPlayer, DanmakuSocketClient.OnDanmakuArriveListener {

    private static final String TAG = "DanmakuPlayer";

    /**
     * Milliseconds between firing ticks of the Timer.
     */
    public static final long DANMAKU_PERIOD = 100;
    /**
     * Archived items are fetched from the window [offset - 1000, offset + 50], so an item stays
     * inside it for about ten consecutive ticks; mActiveDanmakuSet keeps those repeats from firing
     * again.
     */
    public static final long DANMAKU_FETCH_RANGE_LEFT = 1000;
    public static final long DANMAKU_FETCH_RANGE_RIGHT = 50;

    private ViewGroup mRootView;
    private DanmakuAnimationTicker mAnimationTicker;
    private DanmakuLayout mDanmakuLayout = new DanmakuLayout();
    private CommentViewRecycler mCommentViewRecycler = new CommentViewRecycler();
    private DanmakuDocument mDanmakuDocument;
    /**
     * Offset seen on the previous tick; fireDanmaku returns early when the offset has not changed
     * since then.
     */
    private long mLastFetchPosition;

    /**
     * Scratch lists reused on every tick rather than allocated anew: this one gathers the live
     * group and the archive group, each a collection of clips.
     */
    private ArrayList<Collection<Collection<CommentItem>>> mAllDanmakuClips;
    private ArrayList<Collection<CommentItem>> mLiveDanmakuClips;
    private ArrayList<CommentItem> mLiveDanmakus;

    private long mTotalTimeFired;
    /**
     * Running count of views added by fireDanmaku; never reset.
     */
    private long mTotalDanmakuFired;

    // view port size
    private int mViewPortWidth = 0;
    private int mViewPortHeight = 0;
    /**
     * Largest measured size a comment view may have and keep its shadow under hardware
     * acceleration: the viewport minus 64 px, never below 0.
     */
    private int mMaxHWDanmakuWidth = 0;
    private int mMaxHWDanmakuHeight = 0;

    private boolean mForceGpuRender = false;

    private Handler mHandler;
    /**
     * Weak reference to mHandler, given to each fired CommentView as its mWeakHandler.
     */
    private WeakReference<Handler> mWeakHandler;

    private Timer mTimer;
    private boolean mStopped;
    private boolean mPaused;
    /**
     * Center-inside matrix for the current viewport, set on each new view; null until
     * setViewPortSize runs.
     */
    private Matrix mDmkMatrix = null;

    private DanmakuPlayerInfo mInfo;

    public PlayerParams mPlayerParams;
    /**
     * Child-count cap for mRootView: items of any type except 7 stop a tick at this count, while
     * type 7 items stop only at twice this count. Default 40, replaced in start.
     */
    public int mDanmakuMaxOnScreen = 40;
    private Typeface mDanmakuFont;

    private static final int HW_WIDTH_PADDING = 64;
    private static final int HW_HEIGHT_PADDING = 64;

    /**
     * Items that already have a view fired for them, so repeated fetches of the same window skip
     * them; entries leave through remoteExpiredComments or a reset in start, seekTo or clear.
     */
    private HashSet<CommentItem> mActiveDanmakuSet;

    /**
     * Only allocates the scratch lists and the active set; initView must follow before any other
     * call.
     */
    public DanmakuPlayer() {
        mAllDanmakuClips = new ArrayList<Collection<Collection<CommentItem>>>();
        mLiveDanmakuClips = new ArrayList<Collection<CommentItem>>();
        mLiveDanmakus = new ArrayList<CommentItem>();

        mActiveDanmakuSet = new HashSet<CommentItem>();
    }

    @Override
    public void initView(ViewGroup groupView) {
        final Context context = groupView.getContext();
        mRootView = groupView;

        final Display disp = WindowManagerHelper.getDefaultDisplay(context);
        if (disp != null) {
            final int width = disp.getWidth();
            final int height = disp.getHeight();
            setViewPortSize(width, height);
        }

        mHandler = new Handler(this);
        mWeakHandler = new WeakReference<Handler>(mHandler);

        setAnimationTicker(null);

        DanmakuConfig.init(context);
    }

    @Override
    public void start(PlayerParams params, DanmakuDocument doc, DanmakuAnimationTicker animationTicker) {
        if (doc == null) {
            return;
        }

        final Context context = mRootView.getContext();
        mPlayerParams = params;

        DanmakuConfig.sDanmakuStrokenWidthScaled = DanmakuConfig.sDanmakuStrokenWidth * params.mDanmakuTextSizeScaleFactor;

        mDanmakuMaxOnScreen = params.mDanmakuMaxOnScreen;
        // A negative limit in params falls back to the config_danmaku_max_danmaku_on_screen
        // resource.
        if (mDanmakuMaxOnScreen < 0) {
            mDanmakuMaxOnScreen = ResourcesHelper.getInteger(context, R.integer.config_danmaku_max_danmaku_on_screen, -1);
        }

        mForceGpuRender = params.mDanmakuForceGpuRender;
        DebugLog.ifmt(TAG, "= danmaku limit     : %d", mDanmakuMaxOnScreen);
        DebugLog.ifmt(TAG, "= danmaku gpu render: %d", mForceGpuRender ? 1 : 0);

        // With the flag off, the fonts/danmaku.ttf asset is loaded; a null result leaves views on
        // their own typeface, since fireDanmaku sets only a non-null font.
        if (mPlayerParams.mDanmakuDisableDanmakuTtf) {
            mDanmakuFont = null;
            DebugLog.i(TAG, "use system font");
        } else {
            mDanmakuFont = TypeFaceHelper.createFromAsset(mRootView.getContext(), "fonts/danmaku.ttf");
            if (null != mDanmakuFont) {
                DebugLog.i(TAG, "load font danmaku.ttf");
            } else {
                DebugLog.w(TAG, "failed to load font danmaku.ttf");
            }
        }

        mDanmakuDocument = doc;
        startLiveSocketClientIfNeeded(params, this);

        // Zero makes the first tick with a positive offset count as new.
        mLastFetchPosition = 0;

        mPaused = false;
        mDanmakuLayout.clear();
        mActiveDanmakuSet.clear();

        // The ticker is installed before the timer starts, so fireDanmaku reads offsets from this
        // ticker rather than from the fallback set in initView.
        setAnimationTicker(animationTicker);
        animationTicker.startTicker();
        startTimer();
    }

    @Override
    public void stop() {
        pauseLiveSocketClient();
        mRootView.setVisibility(View.GONE);
        mRootView.removeAllViews();
        mStopped = true;
        stopTimer();
    }

    @Override
    public void release() {
        releaseLiveSocketClient();
        clear();

        stopTimer();
        mCommentViewRecycler.clear();

        if (mHandler != null) {
            mHandler = null;
        }
    }

    @Override
    public void show() {
        mRootView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        mRootView.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean isShowing() {
        return mRootView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void pause() {
        mPaused = true;
        stopTimer();
        pauseLiveSocketClient();
        for (int i = 0, count = mRootView.getChildCount(); i < count; ++i) {
            CommentView subView = (CommentView) mRootView.getChildAt(i);
            subView.pauseAnimation();
        }
    }

    @Override
    public void resume() {
        mPaused = false;
        resumeLiveSocketClient();
        if (mDanmakuDocument != null) {
            startTimer();
        }
        for (int i = 0, count = mRootView.getChildCount(); i < count; ++i) {
            CommentView subView = (CommentView) mRootView.getChildAt(i);
            subView.resumeAnimation();
        }
    }

    private void startTimer() {
        // Cancelling first keeps at most one timer alive, so repeated resume calls cannot double
        // the firing rate; the first run has a delay of 0.
        stopTimer();
        mTimer = new Timer();
        mTimer.scheduleAtFixedRate(new FireDanmakuTask(this), 0, DANMAKU_PERIOD);
    }

    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void seekTo(long position) {
        mDanmakuLayout.clear();
        mActiveDanmakuSet.clear();
    }

    @Override
    public void clear() {
        if (mDanmakuLayout != null) {
            mDanmakuLayout.clear();
        }
        if (mActiveDanmakuSet != null) {
            mActiveDanmakuSet.clear();
        }
        while (mRootView.getChildCount() > 0) {
            View comment = mRootView.getChildAt(0);
            if (comment != null) {
                comment.clearAnimation();
                mRootView.removeView(comment);
            }
        }
    }

    @TargetApi(11)
    private final void setupHardwareAccelerate(final CommentView commentView) {
        if (BuildHelper.isApi11_HoneyCombOrLater()) {
            final int width = commentView.getMeasuredWidth();
            final int height = commentView.getMeasuredHeight();
            // drop the shadow of hardware accelerated views that are too large
            if (width <= 0 || width > mMaxHWDanmakuWidth || height <= 0 || height > mMaxHWDanmakuHeight) {
                if (commentView.isHardwareAccelerated()) {
                    commentView.setShadowLayer(0, 0, 0, 0);
                }
            }
        }
    }

    /**
     * Runs on the handler's thread once per tick. It gathers live items, restamped to the current
     * offset, then archived clips in the fetch window. It fires nothing while the root view is not
     * visible, and live items fetched on such a tick are not fired.
     */
    final void fireDanmaku() {
        // for debug
        assert mViewPortWidth != 0;
        assert mViewPortHeight != 0;

        if (mAnimationTicker == null) {
            return;
        }

        long timeMilli = mAnimationTicker.currentOffsetTickMillis();
        // A non-positive offset means the ticker has not advanced past its start.
        if (timeMilli == mLastFetchPosition || timeMilli <= 0) {
            return;
        }
        mLastFetchPosition = timeMilli;

        long leftMilli = timeMilli - DANMAKU_FETCH_RANGE_LEFT;
        long rightMilli = timeMilli + DANMAKU_FETCH_RANGE_RIGHT;
        // Clamped so that early in playback, at offset 400 for example, the window is [0, 450]
        // rather than [-600, 450].
        leftMilli = Math.max(0, leftMilli);

        mDanmakuLayout.removeTakedOffComments((int) timeMilli);
        mAllDanmakuClips.clear();
        mLiveDanmakuClips.clear();

        mLiveDanmakus.clear();
        mDanmakuDocument.popLiveComments(mLiveDanmakus, 2);
        if (!mLiveDanmakus.isEmpty()) {
            for (CommentItem item : mLiveDanmakus) {
                // Live items take the current offset as their time, so remoteExpiredComments
                // measures their duration from this tick.
                item.mTimeMilli = timeMilli;
            }
            // The shared list is wrapped twice so it has the same three-level shape as an archive
            // result.
            mLiveDanmakuClips.add(mLiveDanmakus);
            mAllDanmakuClips.add(mLiveDanmakuClips);
        }

        Collection<Collection<CommentItem>> archiveClip
                = mDanmakuDocument.peekArchiveComments(leftMilli, rightMilli);
        // A null archive result is skipped, leaving only live items for this tick.
        if (archiveClip != null) {
            mAllDanmakuClips.add(archiveClip);
        }

        if (mAllDanmakuClips.isEmpty() || mRootView.getVisibility() != View.VISIBLE) {
            return;
        }

        // 移除已经过期的活跃弹幕项。
        remoteExpiredComments(timeMilli);

        int addedDanmaku = 0;
        int skippedDanmaku = 0;
        int currentCachedMissCount = 0;
        int fixlessScrollFired = 0;

        // The block flags are read once per tick, so changes made by setDanmakuOption take effect
        // on the next tick.
        final boolean blockTop = mPlayerParams.mDanmakuBlockTop;
        final boolean blockToLeft = mPlayerParams.mDanmakuBlockToLeft;
        final boolean blockToRight = mPlayerParams.mDanmakuBlockToRight;
        final boolean blockBottom = mPlayerParams.mDanmakuBlockBottom;
        final boolean blockGuest = mPlayerParams.mDanmakuBlockGuest;
        final boolean blockColorful = mPlayerParams.mDanmakuBlockColorful;

        for (Collection<Collection<CommentItem>> danmakuClips : mAllDanmakuClips) {
            for (Collection<CommentItem> clip : danmakuClips) {
                for (CommentItem item : clip) {
                    if (blockColorful && item.isColorful()) {
                        continue;
                    }

                    if (blockGuest && item.isGuestItem()) {
                        continue;
                    }

                    // 如果屏幕上的弹幕项已经大于最大数量的限制，则停止喷射弹幕
                    // 出现在屏幕上的滚动弹幕数大于限制的两倍，及时终止逻辑
                    // 以避免在桌面上跑的太难看
                    final int countOnScreen = mRootView.getChildCount();
                    final int type = item.getCommentType();
                    // && binds tighter than ||. With a limit of 40, an item of any other type ends
                    // the tick at 40 children, but a type 7 item ends it only at 80; this exit
                    // prunes scrap views just like the normal end.
                    if (7 != type && countOnScreen >= mDanmakuMaxOnScreen
                            || countOnScreen >= mDanmakuMaxOnScreen * 2) {
                        mCommentViewRecycler.pruneScrapViews();
                        return;
                    }

                    switch (type) {
                        case 1:
                            // At most three type 1 items per tick. An item already on screen
                            // does not take a slot.
                            if (blockToLeft || fixlessScrollFired > 2) {
                                continue;
                            } else if (!mActiveDanmakuSet.contains(item)) {
                                ++fixlessScrollFired;
                            }
                            break;

                        case 6:
                            if (blockToRight) { // 不再喷射泳道弹幕项
                                continue;
                            }
                            break;

                        case 5:
                            if (blockTop) {     // 不再喷射顶端弹幕项
                                continue;
                            }
                            break;

                        case 4:
                            if (blockBottom) {  // 不再喷射底部弹幕项
                                continue;
                            }
                            break;

                        default:
                            break;
                    }

                    // Checked after the switch, so a type 1 item that is already active passes the
                    // slot check and is then skipped here.
                    if (mActiveDanmakuSet.contains(item)) {
                        skippedDanmaku++;
                        continue;
                    }

                    // Reuse is keyed by comment type; a null result is counted as a miss and
                    // passed to getView as is.
                    CommentView reusable = mCommentViewRecycler.reclaimView(item.getCommentType());

                    if (reusable == null) {
                        currentCachedMissCount++;
                    }

                    CommentView subView = item.getView(this, mRootView, mViewPortWidth,
                            mViewPortHeight, reusable);
                    // Set on reused views too, overwriting what the previous item left behind.
                    subView.mWeakHandler = mWeakHandler;
                    subView.setId(item.mDanmakuId);
                    subView.setDmkMatrix(mDmkMatrix);
                    if (mDanmakuFont != null) {
                        subView.setTypeface(mDanmakuFont);
                    }

                    // Applied after the custom font, so the bold style is derived from that
                    // typeface.
                    if (mPlayerParams.mDanmakuTextStyleBold) {
                        subView.setTypeface(subView.getTypeface(), Typeface.BOLD);
                    }

                    // Marked active before the view is placed, so a later clip in this same tick
                    // that holds the same item skips it.
                    mActiveDanmakuSet.add(item);

                    // Measured before addView so that setupHardwareAccelerate reads real sizes; an
                    // unmeasured size of 0 would strip the shadow.
                    subView.measureUnspecified();

                    mRootView.addView(subView);
                    setupHardwareAccelerate(subView);
                    subView.startDanmakuAnimation(mDanmakuLayout, mAnimationTicker);

                    addedDanmaku++;
                    mTotalDanmakuFired++;
                }
            }
        }

        // Reached when the item loop ends; the limit exit above makes the same call before
        // returning.
        mCommentViewRecycler.pruneScrapViews();
    }

    // 移除指定时间以前的活跃弹幕
    private final void remoteExpiredComments(long currentTimeMilli) {
        // 清理过期的activeDanmaku items
        Iterator<CommentItem> iterator = mActiveDanmakuSet.iterator();
        // Negative times are dropped at once. Any other item expires once its time plus its
        // duration is before the current offset: an item at 5000 with duration 4000 stays through
        // 9000 and is removed at 9001.
        while (iterator.hasNext()) {
            CommentItem item = iterator.next();
            if (item.mTimeMilli < 0) {
                iterator.remove();
                continue;
            }

            if (item.mTimeMilli + item.getDuration() < currentTimeMilli) {
                iterator.remove();
            }
        }
    }

    @Override
    public void setViewPortSize(int width, int height) {
        mDmkMatrix = DanmakuMeasure.createMatrixCenterInside(width, height);
        mViewPortWidth = width;
        mViewPortHeight = height;
        mMaxHWDanmakuWidth = Math.max(0, mViewPortWidth - HW_WIDTH_PADDING);
        mMaxHWDanmakuHeight = Math.max(0, mViewPortHeight - HW_HEIGHT_PADDING);
        mDanmakuLayout.setViewPortSize(width, height);
    }

    /**
     * A null ticker falls back to a SystemAnimationTicker; until its startTicker runs, its offset
     * equals the full wall-clock time, because mStartTick is 0.
     */
    public void setAnimationTicker(DanmakuAnimationTicker tick) {
        mAnimationTicker = (tick != null ? tick : new SystemAnimationTicker());
    }

    public static class SystemAnimationTicker implements DanmakuAnimationTicker {
        private long mStartTick = 0L;

        @Override
        public void startTicker() {
            setStartTick(System.currentTimeMillis());
        }

        @Override
        public long currentOffsetTickMillis() {
            return System.currentTimeMillis() - mStartTick;
        }

        private void setStartTick(long startTick) {
            mStartTick = startTick;
        }

    }

    /**
     * Holds the player weakly, and cancels itself once the player is collected or its handler is
     * cleared. run executes on the Timer thread and only posts mRunOnUIThread. Removing pending
     * callbacks first keeps at most one copy queued, and posting at the front lets it run ahead of
     * other queued messages.
     */
    public static final class FireDanmakuTask extends TimerTask {
        WeakReference<DanmakuPlayer> mWeakDanmakuView;

        public FireDanmakuTask(DanmakuPlayer danmakuView) {
            mWeakDanmakuView = new WeakReference<DanmakuPlayer>(danmakuView);
        }

        private Runnable mRunOnUIThread = new Runnable() {
            @Override
            public void run() {
                DanmakuPlayer danmakuView = mWeakDanmakuView.get();
                if (danmakuView == null) {
                    // cancel here is the enclosing TimerTask's, so the timer stops scheduling this
                    // task.
                    cancel();
                    return;
                }
                danmakuView.fireDanmaku();
            }
        };

        @Override
        public void run() {
            DanmakuPlayer danmakuView = mWeakDanmakuView.get();
            if (danmakuView == null) {
                cancel();
                return;
            }

            Handler handler = danmakuView.mHandler;
            if (handler == null) {
                cancel();
                return;
            }

            handler.removeCallbacks(mRunOnUIThread);
            handler.postAtFrontOfQueue(mRunOnUIThread);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        final Handler handler = mHandler;
        if (handler != null) {
            switch (msg.what) {
                case 10001: // comment finished
                    CommentView view = (CommentView) msg.obj;
                    onCommentFinished(view);
                    break;
            }
        }
        return false;
    }

    /**
     * Detaches the view from the root view and the layout before recycling it. Its item stays in
     * mActiveDanmakuSet until remoteExpiredComments drops it.
     */
    public void onCommentFinished(final CommentView commentView) {
        mRootView.removeView(commentView);
        mDanmakuLayout.remove(commentView);
        mCommentViewRecycler.recycleView(commentView);
    }

    @Override
    public void onDanmakuData(String info) {
        if (mDanmakuDocument != null) {
            try {
                mDanmakuDocument.addLiveRawJsonDanmaku(info);
            } catch (JSONException e) {
                DebugLog.printStackTrace(e);
            }
        }
    }

    @Override
    public void onDanmakuAppended(CommentItem item) {
    }

    @Override
    public DanmakuPlayerInfo getInfo() {
        if (mInfo == null) {
            mInfo = new DanmakuPlayerInfo();
            mInfo.mDanmakuPlayer = this;
        }
        mInfo.mName = mRootView == null ? "N/A"
                : mRootView.getResources().getString(R.string.pref_summary_danmaku_engine_v1);
        return mInfo;
    }

    @Override
    public void setDanmakuOption(DanmakuOptionName optionName, OptionValue<?>... optValues) {
        if (mPlayerParams != null) {
            if (optionName.equals(DanmakuOptionName.BLOCK_TOP)) {
                mPlayerParams.mDanmakuBlockTop = (Boolean) optValues[0].get();
            } else if (optionName.equals(DanmakuOptionName.BLOCK_SCROLL)) {
                boolean shouldBLock = (Boolean) optValues[0].get();
                mPlayerParams.mDanmakuBlockToLeft = shouldBLock;
                mPlayerParams.mDanmakuBlockToRight = shouldBLock;
            } else if (optionName.equals(DanmakuOptionName.BLOCK_BOTTOM)) {
                mPlayerParams.mDanmakuBlockBottom = (Boolean) optValues[0].get();
            } else if (optionName.equals(DanmakuOptionName.BLOCK_GUEST)) {
                mPlayerParams.mDanmakuBlockGuest = (Boolean) optValues[0].get();
            } else if (optionName.equals(DanmakuOptionName.BLOCK_COLORFUL)) {
                mPlayerParams.mDanmakuBlockColorful = (Boolean) optValues[0].get();
            } else if (optionName.equals(DanmakuOptionName.MAX_ON_SCREEN)) {
                int value = (Integer) optValues[0].get();
                // The limit used while firing follows params, with the same fallback as in start.
                mPlayerParams.mDanmakuMaxOnScreen = value;
                mDanmakuMaxOnScreen = value >= 0 ? value
                        : ResourcesHelper.getInteger(mRootView.getContext(), R.integer.config_danmaku_max_danmaku_on_screen, -1);
            } else if (optionName.equals(DanmakuOptionName.SCROLL_SPPED_FACTOR)) {
                mPlayerParams.mDanmakuDurationFactor = (Float) optValues[0].get();
            } else if (optionName.equals(DanmakuOptionName.TRANSPARENCY)) {
                mPlayerParams.mDanmakuAlphaFactor = (Float) optValues[0].get();
            } else if (optionName.equals(DanmakuOptionName.TEXTSIZE_SCALE)) {
                mPlayerParams.mDanmakuTextSizeScaleFactor = (Float) optValues[0].get();
                // Derives the scaled stroke width the same way start does, keeping the two in
                // step.
                DanmakuConfig.sDanmakuStrokenWidthScaled = DanmakuConfig.sDanmakuStrokenWidth * mPlayerParams.mDanmakuTextSizeScaleFactor;
            }
        }
    }
}
