/*
 * Plays a video's parts (pages) full screen on a TV, with an overlaid danmaku (comment) layer.
 * PreloadTask loads the page list, from cache first and then the network, and picks the starting
 * page from a stored break point. playVideo then starts two background tasks at once: one resolves
 * a playable media resource and one loads the danmaku document. They meet through the shared
 * mPlayerContext, and onPrepared starts the danmaku layer if its document arrived first. Video
 * view listeners handle buffering, errors and completion, and completion moves on to the next
 * page. The break point is saved every 10 seconds while playing and again on back press.
 */
package com.bilibili.tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bilibili.tv.app.VideoHistoryDBStorage;
import com.bilibili.tv.player.PlayerBreakPoint;
import com.bilibili.tv.player.PlayerBreakPointStorage;
import com.bilibili.tv.player.PlayerController;
import com.bilibili.tv.player.PreloadViewHolder;
import com.bilibili.tv.player.VideoPageListCacheDB;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpException;
import org.json.JSONException;

import tv.danmaku.android.util.Assure;
import tv.danmaku.android.util.DebugLog;
import tv.danmaku.bili.api.BiliVideoData;
import tv.danmaku.bili.api.BiliVideoPageData;
import tv.danmaku.bili.api.BiliVideoPageDataList;
import tv.danmaku.bili.api.BiliVideoPageDataListResolver;
import tv.danmaku.bili.api.exception.BiliApiException;
import tv.danmaku.bili.api.mdata.BLMDUpgradeClient;
import tv.danmaku.bili.api.mediaresource.MediaResourcesResolver;
import tv.danmaku.bili.api.mediaresource.resolver.ResolveParams;
import tv.danmaku.bili.api.mediaresource.resolver.lua.LuaResolveApi;
import tv.danmaku.bili.http.HttpCacheSaver;
import tv.danmaku.bili.player.PlayerContext;
import tv.danmaku.bili.player.PlayerErrorCodes;
import tv.danmaku.bili.player.PlayerParams;
import tv.danmaku.bili.player.PlayerStrategy;
import tv.danmaku.bili.player.PlayerVideoView;
import tv.danmaku.bili.view.danmaku.DanmakuAnimationTicker;
import tv.danmaku.bili.view.danmaku.DanmakuDocument;
import tv.danmaku.bili.view.danmaku.DanmakuLoadException;
import tv.danmaku.bili.view.danmaku.DanmakuPlayerCreator;
import tv.danmaku.bili.view.danmaku.IDanmakuPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.media.MediaResource;
import tv.danmaku.media.resource.PlayIndex;
import tv.danmaku.media.resource.ResolveException;

public class PlayerActivity extends Activity {

    /**
     * Relative seek amount passed to the controller for one left or right press. A held key
     * (repeat count above 0) multiplies it by 1.5, giving 0.015 per repeat.
     */
    static final float DPAD_SEEK_STEP = 0.01f;

    private static final String ARGS_VIDEO = "video";
    /**
     * Number of network attempts PreloadTask makes for IO, HTTP and JSON failures. An API error
     * stops the loop early.
     */
    private static final int MAX_TRY = 3;
    private static final String TAG = "BLPlayer";

    /**
     * 播放暂存数据
     */
    protected BiliVideoData mVideoData;
    /**
     * Stays null until PreloadTask succeeds. playVideo(int) checks it before indexing.
     */
    protected BiliVideoPageDataList mPageList;
    /**
     * Created for the video's avid in onCreate and filled from storage by PreloadTask. Page
     * switches and the periodic save action rewrite it.
     */
    protected PlayerBreakPoint mBreakPoint;
    /**
     * Zero-based index into mPageList. Page numbers are one-based, so page 3 is index 2.
     */
    protected int mVideoIndex;

    /**
     * 主要的播放组件
     */
    protected PlayerVideoView mVideoView;
    /**
     * Shown while buffering and during a quality switch, and hidden on buffering end or when the
     * switch finishes.
     */
    private View mBufferingView;
    /**
     * Created on the first playVideo and cleared for each later page. It carries the params, start
     * positions and danmaku document between the tasks and listeners.
     */
    protected PlayerContext mPlayerContext;
    protected IDanmakuPlayer mDanmakuPlayer;

    /**
     * 辅助组件
     */
    protected PreloadViewHolder mPreholder = new PreloadViewHolder();
    protected PlayerController mPlayerController = new PlayerController();
    protected PlayerBreakPointStorage mBreakPointStorage;

    /**
     * After a tip, waits 200 ms, then pauses video and danmaku and starts MediaQualityResolveTask.
     * The checked view id is passed on as the index into the resource's quality list, together
     * with the current position.
     */
    RadioGroup.OnCheckedChangeListener mOnMediaQualityChange = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int id) {
            final RadioButton rb = (RadioButton) radioGroup.findViewById(id);
            String mediaQualityName = rb.getText().toString();
            DebugLog.v(TAG, "Media quality changed: " + mediaQualityName);
            mPlayerController.showTips("切换到：" + mediaQualityName, 2000);
            mPlayerController.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mVideoView.pause();
                    if (mDanmakuPlayer != null) mDanmakuPlayer.pause();
                    mPlayerController.hideDialog();
                    // The position is read when the delayed runnable runs, not when the button was
                    // checked, so the switch resumes from where playback actually paused.
                    new MediaQualityResolveTask(id, mVideoView.getCurrentPosition()).execute();
                }
            }, 200);
            mBufferingView.setVisibility(View.VISIBLE);
            mPlayerController.hide();
        }
    };
    /**
     * Picking the page already playing only toggles play/pause. Picking another page switches to
     * it and rewrites the break point with position and duration -1. Because setStartPosition
     * needs both to be above 0, the new page starts from the beginning.
     */
    PlayerController.OnVideoPageItemClickListener mPageItemClick = new
            PlayerController.OnVideoPageItemClickListener() {
                @Override
                public void onClick(BiliVideoPageData pageData) {
                    int id = pageData.mPage - 1;
                    if (mVideoIndex == id) {
                        mPlayerController.togglePlayPause(true);
                    } else {
                        mVideoIndex = id;
                        playVideo(pageData);
                        mPlayerController.setCurrentVideoIndex(mVideoIndex);
                        DebugLog.w(TAG, "rewrite break point: index=" + mVideoIndex);
                        mBreakPoint.mVideoIndex = mVideoIndex;
                        mBreakPoint.mVideoPosition = -1;
                        mBreakPoint.mVideoDuration = -1;
                        mBreakPointStorage.asyncWrite(mBreakPoint);
                    }
                }
            };

    /**
     * On buffering start, shows the buffering view, pauses danmaku and starts two ways out:
     * position polling and an 8-second fallback. On buffering end, it reverses the view and
     * danmaku. Buffering start is ignored, and false is returned, while the preload view is still
     * showing.
     */
    IMediaPlayer.OnInfoListener mOnInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            boolean hanlded = false;
            DebugLog.v(TAG, "onInfo:" + what + "/" + extra);
            if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                if (!mPreholder.isShowing()) {
                    mBufferingView.setVisibility(View.VISIBLE);
                    if (mDanmakuPlayer != null) mDanmakuPlayer.pause();
                    // Makes mCheckBufferingAction discard its previous sample, so a new buffering
                    // period is not ended by a position left over from the last one.
                    mRestartBufferingCheck = true;
                    mPlayerController.post(mCheckBufferingAction);
                    // Removing before posting keeps a single pending fallback, so each new
                    // buffering start restarts the full 8-second window.
                    mPlayerController.removeCallback(mRemoveBufferingAction);
                    mPlayerController.postDelayed(mRemoveBufferingAction, 8000);
                    hanlded = true;
                }
            } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                mBufferingView.setVisibility(View.GONE);
                if (mDanmakuPlayer != null) mDanmakuPlayer.resume();
                mPlayerController.removeCallback(mCheckBufferingAction);
                hanlded = true;
            }
            return hanlded;
        }

    };
    /**
     * Forces a buffering end through the same listener. It returns early when no danmaku player
     * exists, so the fallback acts only once a danmaku player has been created.
     */
    Runnable mRemoveBufferingAction = new Runnable() {
        @Override
        public void run() {
            if (isFinishing()) return;
            if (mDanmakuPlayer == null || mVideoView == null) return;
            mOnInfoListener.onInfo(null, IMediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
        }
    };
    /**
     * 当Buffering期间，播放位置发生变化，就撤销Buffering状态
     */
    Runnable mCheckBufferingAction = new Runnable() {
        // 0 means no sample yet since the last restart, and -1 is set after ending buffering.
        long lastPosition = 0;

        @Override
        public void run() {
            if (isFinishing()) return;
            if (mDanmakuPlayer == null || mVideoView == null) return;
            // Polls every 300 ms and ends buffering as soon as the position moves. For example,
            // the first run samples 5000 and reposts. If the next run reads 5300, that differs, so
            // buffering ends. A sample of 0 keeps lastPosition at or below 0, so sampling simply
            // repeats on the next tick.
            if (mRestartBufferingCheck) {
                mRestartBufferingCheck = false;
                lastPosition = 0;
            }
            long currentPosition = mVideoView.getCurrentPosition();
            if (lastPosition > 0 && lastPosition != currentPosition) {
                lastPosition = -1;
                mOnInfoListener.onInfo(null, IMediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
            } else {
                if (lastPosition <= 0) lastPosition = currentPosition;
                // The poll continues until the position changes or a real buffering end event
                // removes this callback.
                mPlayerController.postDelayed(this, 300);
            }
        }
    };
    /**
     * 当播放器准备好后
     */
    IMediaPlayer.OnPreparedListener mOnPrepared = new IMediaPlayer.OnPreparedListener() {

        // A pending reset position, set by a quality switch, wins and is sought to. Otherwise a
        // saved start time is only offered through the resume tip. The danmaku layer starts here
        // if its document loaded before the video was prepared. The periodic save loop is also
        // started here.
        @Override
        public void onPrepared(IMediaPlayer mp) {
            DebugLog.v(TAG, "onPrepared:" + mp);
            mPreholder.hide();

            if (mPlayerContext.mResetStartTimeMS > 0) {
                long position = mPlayerContext.mResetStartTimeMS;
                // Cleared before seeking so a later prepare of the same context does not jump back
                // again.
                mPlayerContext.mResetStartTimeMS = -1;
                seekTo(position);
            } else if (mPlayerContext.mStartTimeMS > 0) {
                mPlayerController.showResumeTips(mPlayerContext.mStartTimeMS);
            }

            // Covers the order where DanmakuDocumentLoadTask finished while the video was not yet
            // playing, because that task only starts the danmaku player when playback is already
            // running.
            if (!mIsDanmakuPlayerInited && mPlayerContext.mDanmakuDocument != null) {
                DebugLog.v(TAG, "play danmakus...");
                createDanmakuPlayerIfNeed();
                startDanmakuPlayer();
            }

            mPlayerController.postDelayed(mSavePointAction, 10000);
        }

    };
    /**
     * Records page, page count, position and duration only while the video is playing, but always
     * reschedules itself every 10 s. It stops only when the controller's callbacks are removed in
     * onBackPressed or release.
     */
    Runnable mSavePointAction = new Runnable() {
        @Override
        public void run() {
            if (isFinishing()) return;
            if (mVideoView.isPlaying()) {
                mBreakPoint.mVideoIndex = mVideoIndex;
                mBreakPoint.mVideoPageSize = mPageList.mPageList.size();
                mBreakPoint.mVideoPosition = mVideoView.getCurrentPosition();
                mBreakPoint.mVideoDuration = mVideoView.getDuration();
                mBreakPointStorage.asyncWrite(mBreakPoint);
            }
            mPlayerController.postDelayed(this, 10000);
        }
    };
    /**
     * 当播放器出故障时
     */
    IMediaPlayer.OnErrorListener mOnError = new IMediaPlayer.OnErrorListener() {
        // Shows a modal error dialog only while the video view is attached to a window. It returns
        // true in every case, so the error counts as handled even when no dialog appears.
        @Override
        public boolean onError(IMediaPlayer mp, int framework_err, int impl_err) {

            if (mVideoView != null && mVideoView.getWindowToken() != null) {
                int messageId;
                String extra = null;

                // Maps the framework code to a message resource. For the unknown code, the
                // implementation-specific text from PlayerErrorCodes replaces the generic message
                // when it is not null.
                if (framework_err == IMediaPlayer.MEDIA_ERROR_INVALID_PROGRESSIVE_PLAYBACK) {
                    messageId = R.string.VideoView_error_text_invalid_progressive_playback;
                } else if (framework_err == IMediaPlayer.MEDIA_ERROR_SERVER_DIED) {
                    messageId = R.string.VideoView_error_text_server_died;
                } else if (framework_err == IMediaPlayer.MEDIA_ERROR_UNKNOWN) {
                    messageId = R.string.VideoView_error_text_unknown;
                    extra = PlayerErrorCodes.getMediaPlayerErrorMessage(impl_err);
                } else {
                    messageId = R.string.VideoView_error_text_unknown;
                }

                // For example, framework_err 1 and impl_err 2 give "<error title> (1,2)".
                String title = String.format(Locale.US, "%s (%d,%d)",
                        getString(R.string.VideoView_error_title),
                        framework_err, impl_err);
                String msg = extra != null ? extra : getString(messageId);
                DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        // The positive button re-resolves the current page at a lower quality, and
                        // the other button closes the activity. The dialog is not cancelable, so
                        // one of the two must be chosen.
                        if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                            retryLowQuality(mVideoIndex);
                        } else {
                            finish();
                        }
                    }
                };

                new AlertDialog.Builder(PlayerActivity.this)
                        .setMessage(msg)
                        .setTitle(title)
                        .setPositiveButton("再来一次", l)
                        .setNegativeButton("取消", l)
                        .setCancelable(false)
                        .show();
            }
            return true;
        }
    };
    /**
     * 当播放结束时
     */
    IMediaPlayer.OnCompletionListener mOnCompletion = new IMediaPlayer.OnCompletionListener() {
        // With 3 pages, completing index 1 plays index 2. Completing index 2 shows the completed
        // state and deletes the stored break point for this avid, so a later launch starts from
        // the first page.
        @Override
        public void onCompletion(IMediaPlayer mp) {
            DebugLog.i(TAG, "onCompletion:" + mp);
            if (mVideoIndex < mPageList.mPageList.size() - 1) {
                mPlayerController.showTips("即将播放下一P", 1500);
                playNextVideo();
            } else {
                mBufferingView.setVisibility(View.GONE);
                mPlayerController.showNoFade();
                mPlayerController.setPlayCompleted();
                mPlayerController.stopRefreshProgress();
                mBreakPointStorage.asyncDelete(String.valueOf(mVideoData.mAvid));
            }
        }
    };

    /**
     * Set by startDanmakuPlayer and cleared by resetDanmakuPlayerIfNeed. It keeps onPrepared from
     * starting the danmaku player twice and lets seekTo move the danmaku layer only after it has
     * started.
     */
    protected boolean mIsDanmakuPlayerInited = false;
    /**
     * Written by buffering start and consumed by mCheckBufferingAction to reset its sample.
     */
    private boolean mRestartBufferingCheck = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        mVideoView = (PlayerVideoView) findViewById(R.id.video_view);
        mVideoData = getIntent().getParcelableExtra(ARGS_VIDEO);
        mPreholder.initView(getWindow().getDecorView(), mVideoData);
        mPreholder.start();
        mPlayerController.initView(findViewById(R.id.controller_view));
        mPlayerController.setPlayer(mVideoView);
        mPlayerController.setOnVideoPageItemClickListener(mPageItemClick);
        mBufferingView = findViewById(R.id.buffering_group);
        setUpVideoView();
        // Volume keys then act on the music stream, the same stream excuteVolumeEvent changes.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        mBreakPoint = new PlayerBreakPoint(mVideoData.mAvid);
        mBreakPointStorage = new PlayerBreakPointStorage(this);

        // 加载视频page列表信息
        new PreloadTask().execute(mVideoData.mAvid);
    }

    /**
     * Increments before playing. onCompletion only calls this when a next page exists.
     */
    private void playNextVideo() {
        playVideo(++mVideoIndex);
    }

    /**
     * Needs a valid page list. The index is not bounds-checked here, so callers keep it inside the
     * list (PreloadTask checks the saved index against the page count).
     */
    private void playVideo(int index) {
        if (mPageList != null && mPageList.isValidResult()) {
            DebugLog.i(TAG, "Video index want to play:" + index);
            mPlayerController.setCurrentVideoIndex(index);
            BiliVideoPageData pageData = mPageList.mPageList.get(index);
            playVideo(pageData);
        } else {
            mPreholder.setLoadingTips("呦哦分P信息不对哦~~~");
        }
    }

    /**
     * Clears the context, builds params from preferences plus the page's identity, shows the
     * loading view, and then starts resolve and danmaku loading in parallel. Both tasks later read
     * and write mPlayerContext.
     */
    private void playVideo(BiliVideoPageData pageData) {

        resetPlayerContext();

        // 生成Data
        final PlayerParams params = PlayerStrategy.createParamsFromPreferences(this);
        params.mDanmakuEngine = 2;
        ResolveParams resolveParams = params.obtainResolveParams();
        initResolveParams(pageData, params, resolveParams);
        mPlayerContext.mParams = params;

        // 显示Loading情况
        if (!mPreholder.isShowing()) mPreholder.show();
        mPreholder.setLoadingTips("即将播放P" + pageData.mPage + ". " + pageData.mPageTitle);

        // 开始播放
        new VideoResolveTask().execute(params);
        // This task's onPreExecute tears down the previous page's danmaku player before the new
        // document loads.
        new DanmakuDocumentLoadTask().execute(params);

    }

    /**
     * 错误恢复时，以较低画质重新解析播放
     *
     * @param index 准备播放的分P索引
     */
    private void retryLowQuality(int index) {
        // Reuses the current params and page identity with a lower expected quality. The danmaku
        // layer and context are left as they are.
        ResolveParams resolveParams = mPlayerContext.mParams.obtainResolveParams();
        initResolveParams(mPageList.mPageList.get(index), mPlayerContext.mParams, resolveParams);
        resolveParams.mExpectedQuality = 100;
        // Without clearing it, VideoResolveTask would reuse the stored resource instead of
        // resolving again.
        mPlayerContext.mParams.mMediaResource = null;
        new VideoResolveTask().execute(mPlayerContext.mParams);
    }

    /**
     * Copies the page's identifying fields into the resolve request and sets the title on the
     * player params. It writes into both objects and returns nothing.
     */
    private void initResolveParams(BiliVideoPageData pageData, PlayerParams params, ResolveParams resolveParams) {
        resolveParams.mAvid = pageData.mAvid;
        resolveParams.mPage = pageData.mPage;
        resolveParams.mFrom = pageData.mFrom;
        resolveParams.mVid = pageData.mVid_deprecated;
        resolveParams.mRawVid = pageData.mRawVid;
        resolveParams.mCid = pageData.mCid;
        resolveParams.mLink = pageData.mLink;
        resolveParams.mHasAlias = pageData.mHasAlias;

        params.mTitle = pageData.mPageTitle;
        params.mLocalOnly = false;
    }

    /**
     * The first call creates the context, and later calls clear per-page fields on the same
     * instance. Both start positions go to 0, so onPrepared neither seeks nor shows resume tips
     * unless setStartPosition or a quality switch sets them again.
     */
    private void resetPlayerContext() {
        if (mPlayerContext == null) {
            mPlayerContext = new PlayerContext();
        } else {
            mPlayerContext.mCurrentPlayUrl = null;
            mPlayerContext.mDanmakuDocument = null;
            mPlayerContext.mIsDownloaded = false;
            mPlayerContext.mParams = null;
            mPlayerContext.mStartTimeMS = 0;
            mPlayerContext.mTotalBytes = -1;
            mPlayerContext.mUsedTimeForVideoUrlResolve = 0;
            mPlayerContext.mResetStartTimeMS = 0;
        }
    }

    /**
     * 设置VideoView的各种监听
     */
    private void setUpVideoView() {
        mVideoView.setOnInfoListener(mOnInfoListener);
        mVideoView.setOnPreparedListener(mOnPrepared);
        mVideoView.setOnCompletionListener(mOnCompletion);
        mVideoView.setOnErrorListener(mOnError);
    }

    /**
     * 重置DanmakuPlayer
     */
    private void resetDanmakuPlayerIfNeed() {
        // Hides, clears and releases the player, then detaches it from the controller. It also
        // clears the started flag so the next document creates and starts a fresh player. It does
        // nothing when no player exists.
        if (mDanmakuPlayer != null) {
            DebugLog.v(TAG, "reset DanmakuPlayer");
            mDanmakuPlayer.hide();
            mDanmakuPlayer.clear();
            mDanmakuPlayer.release();
            mPlayerController.setDanmakuPlayer(null);
            mDanmakuPlayer = null;
            mIsDanmakuPlayerInited = false;
        }
    }

    /**
     * 创建弹幕播放器
     */
    private void createDanmakuPlayerIfNeed() {

        // Requires mPlayerContext.mParams to be set, since it supplies the engine and
        // hide-by-default setting. The danmaku container is emptied before the new player attaches
        // its view.
        if (mDanmakuPlayer == null) {
            mDanmakuPlayer = DanmakuPlayerCreator.create(mPlayerContext.mParams.mDanmakuEngine, mVideoView.mCodecConfig);
            ViewGroup danmakuRoot = (ViewGroup) findViewById(R.id.danmaku_view);
            danmakuRoot.removeAllViewsInLayout();
            mDanmakuPlayer.initView(danmakuRoot);
            mPlayerController.setDanmakuPlayer(mDanmakuPlayer);
            mPlayerController.setUpDanmakuToggle(true);
            if (mPlayerContext.mParams.mDanmakuHideByDefault) hideDanmaku(false);
        }

    }

    /**
     * 隐藏弹幕
     *
     * @param showTips 是否需要提示
     */
    public void hideDanmaku(boolean showTips) {
        // Hides and clears the current danmaku layer. It does nothing before a player exists.
        if (mDanmakuPlayer != null) {
            mDanmakuPlayer.hide();
            mDanmakuPlayer.clear();
        }
    }

    /**
     * 开始播放弹幕
     */
    private void startDanmakuPlayer() {

        // Callers create the player first. The ticker makes the danmaku clock follow the video's
        // current position.
        mIsDanmakuPlayerInited = true;
        mDanmakuPlayer.start(mPlayerContext.mParams, mPlayerContext.mDanmakuDocument, new MediaTicker(mVideoView));

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (mPreholder.isShowing() || (mPlayerController.isShowingDialog() && keyCode != KeyEvent.KEYCODE_MENU)) {
            handled = super.onKeyUp(keyCode, event);
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            excuteVolumeEvent(keyCode);
            handled = true;
        } else {
            handled = mPlayerController.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
        }
        return handled;
    }

    /**
     * Steps the music volume by one and clamps it to the stream's range. With a maximum of 15, up
     * at 15 stays at 15 and down at 0 stays at 0. FLAG_SHOW_UI shows the system volume bar
     * alongside the controller.
     */
    private void excuteVolumeEvent(int keyCode) {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int newVol = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            final int mMaxVolumn = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            if (newVol + 1 > mMaxVolumn) {
                newVol = mMaxVolumn;
            } else {
                newVol += 1;
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (newVol - 1 < 0) {
                newVol = 0;
            } else {
                newVol -= 1;
            }
        }
        mPlayerController.showAndFade();
        am.setStreamVolume(AudioManager.STREAM_MUSIC, newVol, AudioManager.FLAG_SHOW_UI);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        if (mPreholder.isShowing() || mPlayerController.isShowingDialog()) {
            handled = super.onKeyDown(keyCode, event);
        } else {
            float multiFactor = event.getRepeatCount() == 0 ? 1f : 1.5f;
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT: {
                    mPlayerController.seekRelative(-DPAD_SEEK_STEP * multiFactor);
                    break;
                }
                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    // While the resume tip is shown, right jumps to the saved position instead of
                    // seeking. The start time is zeroed first so the tip cannot be used twice.
                    if (mPlayerController.mIsResumeTipsShowing) {
                        int pos = (int) mPlayerContext.mStartTimeMS;
                        DebugLog.v(TAG, "Seek to position played at last time: " + pos);
                        mPlayerContext.mStartTimeMS = 0;
                        seekTo(pos);
                        mPlayerController.hideResumeTips();
                    } else {
                        mPlayerController.seekRelative(DPAD_SEEK_STEP * multiFactor);
                    }
                    break;
                }
                default:
                    handled = super.onKeyDown(keyCode, event);
                    break;
            }
        }
        return handled;
    }

    /**
     * Positions are milliseconds and are truncated to int for the video view. The danmaku layer is
     * resumed and moved only once it has started.
     */
    private void seekTo(long pos) {
        mVideoView.seekTo((int) pos);
        if (mIsDanmakuPlayerInited && mDanmakuPlayer != null) {
            DebugLog.i(TAG, "DanmakuPlayer resume and seek to: " + pos);
            mDanmakuPlayer.resume();
            mDanmakuPlayer.seekTo(pos);
        }
    }

    @Override
    public void onBackPressed() {
        if (mPlayerController.isShowingDialog()) {
            mPlayerController.onBackPressed();
        } else {
            mSavePointAction.run();
            mPlayerController.removeCallback(mSavePointAction);
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        release();
        super.onDestroy();
    }

    /**
     * 释放资源
     */
    private void release() {
        mPlayerController.removeAllCallbacksAndMessages();
        if (mDanmakuPlayer != null) {
            mDanmakuPlayer.release();
            mDanmakuPlayer = null;
            DebugLog.w(TAG, "DanmakuPlayer released");
        }

        if (mVideoView != null) {
            mVideoView.setOnInfoListener(null);
            mVideoView.setOnPreparedListener(null);
            mVideoView.setOnCompletionListener(null);
            mVideoView.stopPlayback();
            mVideoView = null;
        }
    }

    /**
     * The video data travels under ARGS_VIDEO and is read back in onCreate.
     */
    public static Intent createIntent(Context context, BiliVideoData video) {
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra(ARGS_VIDEO, video);
        return intent;
    }

    /**
     * Only avid and title are set. PreloadTask merges the rest from the fetched page list.
     */
    public static Intent createIntent(Context context, int avid, String videoTitle) {
        BiliVideoData videoData = new BiliVideoData();
        videoData.mAvid = avid;
        videoData.mTitle = videoTitle;
        return createIntent(context, videoData);
    }

    /**
     * Gives the danmaku player its clock from the video position. The weak reference lets the
     * video view be collected independently of the ticker.
     */
    private static class MediaTicker implements DanmakuAnimationTicker {

        private WeakReference<MediaController.MediaPlayerControl> mWeakMediaControl;

        public MediaTicker(MediaController.MediaPlayerControl mediaControl) {
            mWeakMediaControl = new WeakReference<MediaController.MediaPlayerControl>(mediaControl);
        }

        @Override
        public void startTicker() {
        }

        @Override
        public long currentOffsetTickMillis() {
            long pos = -1;
            if (mWeakMediaControl != null) {
                MediaController.MediaPlayerControl mediaControl = mWeakMediaControl.get();
                if (mediaControl != null) {
                    int cp = mediaControl.getCurrentPosition();
                    if (cp >= 0) pos = cp;
                }
            }
            return pos;
        }
    }

    /**
     * Always produces a document. A missing cid, a live stream or any DanmakuLoadException gives
     * an empty one. On the main thread the result is stored in the context and the player created,
     * but it is started here only if the video is already playing; otherwise onPrepared starts it.
     */
    private class DanmakuDocumentLoadTask extends AsyncTask<PlayerParams, Void, DanmakuDocument> {

        @Override
        protected void onPreExecute() {
            resetDanmakuPlayerIfNeed();
        }

        @Override
        protected DanmakuDocument doInBackground(PlayerParams... params) {
            DanmakuDocument danmakus;
            PlayerParams params2 = params[0];
            try {
                if (TextUtils.isEmpty(params2.obtainResolveParams().mCid)) {
                    throw new DanmakuLoadException("invalid cid");
                }
                if (params2.isLive()) {
                    danmakus = new DanmakuDocument();
                } else {
                    danmakus = DanmakuDocument.loadDanmaku(getApplicationContext(), params2);
                    // The on-screen cap is set on the shared params only for loaded, non-live
                    // documents.
                    params2.mDanmakuMaxOnScreen = 100;
                    if (danmakus == null) throw new DanmakuLoadException("null danmaku document");
                }
            } catch (DanmakuLoadException e) {
                DebugLog.printCause(e);
                danmakus = new DanmakuDocument();
            }
            return danmakus;
        }

        @Override
        protected void onPostExecute(DanmakuDocument result) {
            if (isFinishing() || mVideoView == null) return;

            DebugLog.i(TAG, "onPostExecute:" + result + ", " + result.isEmpty());

            mPlayerContext.mDanmakuDocument = result;

            createDanmakuPlayerIfNeed();

            if (!mVideoView.isPlaying()) {
                DebugLog.w(TAG, "DanmakuPlayer is created and waiting for video to play");
            } else {
                startDanmakuPlayer();
            }

        }
    }

    /**
     * 切换质量
     */
    private class MediaQualityResolveTask extends AsyncTask<Void, Void, MediaResource> {
        int selectedIndex;
        long resumePosition;

        public MediaQualityResolveTask(int selectedIndex, long resumePosition) {
            this.selectedIndex = selectedIndex;
            this.resumePosition = resumePosition;
        }

        @Override
        protected MediaResource doInBackground(Void... params) {
            MediaResource mediaResource;
            PlayerParams pparams = mPlayerContext.mParams;
            ResolveParams resolveParams = pparams.obtainResolveParams();
            try {
                mediaResource = pparams.mMediaResource;
                if (mediaResource == null || !mediaResource.isPlayable())
                    return null;
                // An index outside the list throws, and the catch below turns that into null and a
                // failure tip.
                PlayIndex pi = mediaResource.mVodIndex.mVodList.get(selectedIndex);
                if (pi == null) {
                    mediaResource = null;
                } else {
                    if (pi.isExpired() || !pi.mIsResolved) {
                        long startResolve = System.currentTimeMillis();
                        resolveParams.mExpectedTypeTag = pi.mTypeTag;
                        MediaResource newMediaResource = MediaResourcesResolver.resolve(getApplicationContext(), resolveParams, 3);
                        long endResolve = System.currentTimeMillis();
                        mPlayerContext.mUsedTimeForVideoUrlResolve = endResolve - startResolve;
                        pi = newMediaResource.mPlayIndex;
                    }
                    mediaResource.mPlayIndex = pi;
                    mediaResource.mVodIndex.mVodList.set(selectedIndex, pi);
                    pparams.mMediaResource = mediaResource;
                    // For example, a switch at 65000 ms makes the next onPrepared seek to 65000.
                    mPlayerContext.mResetStartTimeMS = resumePosition;
                }
            } catch (Exception e) {
                mediaResource = null;
            }
            return mediaResource;
        }

        @Override
        protected void onPostExecute(MediaResource result) {
            if (isFinishing() || mVideoView == null) return;
            mBufferingView.setVisibility(View.GONE);
            // On failure, the paused video and danmaku are resumed in place. On success, the new
            // path replaces the old one and playback restarts.
            if (result == null || !result.isPlayable()) {
                mPlayerController.showTips("切换失败！", 1000);
                mVideoView.resume();
                if (mDanmakuPlayer != null) mDanmakuPlayer.resume();
            } else {
                mVideoView.setPlayParams(mPlayerContext);

                PlayerParams params = mPlayerContext.mParams;
                MediaResource mediaResouce = params.mMediaResource;
                Assure.checkNotNull(mediaResouce);
                PlayIndex playIndex = mediaResouce.mPlayIndex;

                mVideoView.setVisibility(View.VISIBLE);

                // The normal MRL is preferred over the index MRL. If neither exists, the path is
                // left unchanged but start is still called.
                if (playIndex.hasNormalMrl()) {
                    mVideoView.setVideoPath(mediaResouce.mPlayIndex.mNormalMrl);
                } else if (playIndex.hasIndexMrl()) {
                    mVideoView.setVideoPath(mediaResouce.mPlayIndex.mIndexMrl);
                }

                mVideoView.start();
            }
        }

    }

    /**
     * 解析视频
     */
    private class VideoResolveTask extends AsyncTask<PlayerParams, Void, MediaResource> {

        String errorExtraTips;

        @Override
        protected void onPreExecute() {
            // Stops the previous playback only when the view has already played something, as
            // marked by a non-zero avid and a params holder.
            if (mVideoView.mAvid != 0 && mVideoView.mParamsHolder != null) {
                mVideoView.stopPlayback();
            }
        }

        @Override
        protected MediaResource doInBackground(PlayerParams... params) {
            MediaResource mediaResource = null;
            if (params == null || params.length == 0) return mediaResource;
            // A resource already on the params is used as it is. retryLowQuality clears it to
            // force a new resolve.
            if (params[0].mMediaResource != null) {
                mediaResource = params[0].mMediaResource;
            } else {
                try {
                    ResolveParams resolveParams = params[0].obtainResolveParams();
                    long startResolve = System.currentTimeMillis();
                    mediaResource = MediaResourcesResolver.resolve(getApplicationContext(), resolveParams, 3);
                    long endResolve = System.currentTimeMillis();
                    mPlayerContext.mUsedTimeForVideoUrlResolve = endResolve - startResolve;
                    params[0].mMediaResource = mediaResource;
                } catch (ResolveException e) {
                    DebugLog.v(TAG, "Resolved Error:av" + mVideoData.mAvid, e);
                    // Builds a detailed error text from resolver and upgrade version numbers. If
                    // gathering them fails, including a version array shorter than four entries,
                    // it falls back to the simpler text with avid and page index.
                    try {
                        String vername = LuaResolveApi.getVersionName(getApplicationContext());
                        int[] localVerCodes = LuaResolveApi.getLocalVersionCodes(getApplicationContext());
                        int currentVersion = BLMDUpgradeClient.defaultClient(getApplicationContext()).getCurrent().mVersion;
                        int upgradeVersion = BLMDUpgradeClient.defaultClient(getApplicationContext()).load(false).mVersion;
                        errorExtraTips = getString(R.string.player_resolve_error_with_extra, mVideoData.mAvid, mVideoIndex, vername, localVerCodes[0], localVerCodes[1], localVerCodes[2], localVerCodes[3], currentVersion, upgradeVersion);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        errorExtraTips = getString(R.string.player_resolve_error, mVideoData.mAvid, mVideoIndex);
                    }
                }
            }
            return mediaResource;
        }

        @Override
        protected void onPostExecute(MediaResource result) {
            if (isFinishing() || mVideoView == null) {
                return;
            }
            // When no playable resource came back, the loading view stops and shows the error
            // text. That text is null when the failure was not a ResolveException.
            if (result == null || !result.isPlayable()) {
                DebugLog.w(TAG, "MediaResource is empty!");
                mPreholder.stop();
                mPreholder.setLoadingTips(errorExtraTips);
            } else {
                // Must run before setPlayParams so the context already carries the resume time
                // that onPrepared will offer.
                setStartPosition();

                mVideoView.setPlayParams(mPlayerContext);
                PlayerParams params = mPlayerContext.mParams;
                ResolveParams resolveParams = params.obtainResolveParams();
                MediaResource mediaResouce = params.mMediaResource;
                Assure.checkNotNull(mediaResouce);

                List<CharSequence> itemList = new ArrayList<>();
                ArrayList<PlayIndex> vl = mediaResouce.mVodIndex.mVodList;
                PlayIndex playIndex = mediaResouce.mPlayIndex;
                int checkedItem = 0;
                // Selects the last entry whose description matches the current play index,
                // defaulting to 0. For example, with [a, b, c] and current b, item 1 is checked.
                for (int i = 0; i < vl.size(); i++) {
                    if (playIndex.mDescription.equals(vl.get(i).mDescription)) {
                        checkedItem = i;
                    }
                    itemList.add(vl.get(i).mDescription);
                }

                mPlayerController.setUpMediaQuality(itemList, mOnMediaQualityChange, checkedItem);
                // Recorded so the next VideoResolveTask knows there is playback to stop.
                mVideoView.mAvid = resolveParams.mAvid;
                mPlayerController.setUpVideoAspectRatio(PlayerStrategy.AspectRatio.RATIO_ADJUST_CONTENT);

                mVideoView.setVisibility(View.VISIBLE);
                if (playIndex.hasNormalMrl()) {
                    mVideoView.setVideoPath(mediaResouce.mPlayIndex.mNormalMrl);
                } else if (playIndex.hasIndexMrl()) {
                    mVideoView.setVideoPath(mediaResouce.mPlayIndex.mIndexMrl);
                }
                mPreholder.setLoadingTips("开始缓冲视频...");

                mVideoView.start();
            }
        }

        /**
         * Resumes only when the break point is for the same page and has positive duration and
         * position. For example, saved index 1 at 120000 of 600000, while playing index 1, sets a
         * start of 120000, which onPrepared offers through the resume tip.
         */
        private void setStartPosition() {
            if (mVideoIndex == mBreakPoint.mVideoIndex
                    && mBreakPoint.mVideoDuration > 0 && mBreakPoint.mVideoPosition > 0) {
                mPlayerContext.mStartTimeMS = mBreakPoint.mVideoPosition;
            }
        }

    }

    /**
     * 预加载分P信息<br/>
     */
    private class PreloadTask extends AsyncTask<Integer, Void, BiliVideoPageDataList> {

        BiliApiException lastApiE;

        @Override
        protected BiliVideoPageDataList doInBackground(Integer... params) {
            HttpCacheSaver cacheSaver = new HttpCacheSaver();
            VideoPageListCacheDB cacheDB = new VideoPageListCacheDB(getApplicationContext());
            BiliVideoPageDataList result = null;
            int avid = params[0];
            if ((result = cacheDB.loadCache(avid, getApplicationContext())) != null) {
                return result;
            }
            for (int i = 0; i < MAX_TRY; i++) {
                try {
                    result = BiliVideoPageDataListResolver.getVideoPageListByAvid(getApplicationContext(), avid, cacheSaver);
                    // The saver passed to the resolver is stored in the cache only after a
                    // successful fetch.
                    cacheDB.saveCache(avid, cacheSaver);
                    return result;
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (HttpException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (BiliApiException e) {
                    e.printStackTrace();
                    lastApiE = e;
                    break;
                }
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            mPreholder.setLoadingTips("正在加载分P信息...");
        }

        @Override
        protected void onPostExecute(BiliVideoPageDataList result) {
            if (isFinishing()) return; // 本页面正在关闭
            // Of the failures, only API code -403 stops the loading view with a message. Any other
            // failure leaves the loading tips as they were.
            if (result == null) {
                if (lastApiE != null) {
                    if (lastApiE.mCode == -403) {
                        mPreholder.stop();
                        mPreholder.setLoadingTips("视频好像不在了呃~~");
                    }
                    return;
                }
                return;
            }

            mVideoData.mergeDataFrom(result);
            mPageList = result;
            mVideoIndex = 0;

            // Loads the stored break point for this video into mBreakPoint before choosing the
            // page.
            mBreakPointStorage.fetchData(mBreakPoint);

            // A saved index is used only if it is valid for this avid and inside the list. With 4
            // pages, a saved index of 5 is ignored and playback starts at index 0.
            if (PlayerBreakPoint.isValidIndex(mBreakPoint, mVideoData.mAvid) && mBreakPoint.mVideoIndex < mPageList.mPageList.size()) {
                mVideoIndex = mBreakPoint.mVideoIndex;
                DebugLog.i(TAG, "Last video index=" + mVideoIndex + ", pos=" + mBreakPoint.mVideoPosition);
            }

            mPlayerController.setVideoData(mVideoData);
            mPlayerController.setVideoPageListData(mPageList);
            playVideo(mVideoIndex);

            // The history entry is written after the first page's playback has been requested.
            VideoHistoryDBStorage.asyncWriteHistory(getApplicationContext(), mVideoData);
        }
    }

}
