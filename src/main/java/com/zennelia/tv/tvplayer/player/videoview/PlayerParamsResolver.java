/*
 * Prepares playback as a Runnable, in this order: player SDK init, media preparation on the
 * executor for non-live items, danmaku loading started on the executor, media resource resolution
 * on the calling thread, an offline cache lookup, then a bounded or unbounded wait for danmaku
 * with at most one retry. Progress goes out as numeric messages to a weakly held Handler and as
 * ResolveListener callbacks. Results are written into the shared PlayerSession: resolve cost,
 * media resource, offline URL and danmaku data. cancel may come from another thread; run notices
 * it only at its checkCancelled points. setResourceResolver must be called before run, which uses
 * the resolver at once.
 */
package com.zennelia.tv.tvplayer.player.videoview;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.zennelia.tv.tvplayer.player.context.MediaResource;
import com.zennelia.tv.tvplayer.player.context.PlayerParams;
import com.zennelia.tv.tvplayer.player.media.resource.ResolveException;
import com.zennelia.tv.tvplayer.player.media.resource.ResolveParams;
import com.bilibili.DanmakuData;
import com.bilibili.DanmakuTracker;
import com.bilibili.PlayerSession;
import com.bilibili.MediaResourceResolver;
import com.bilibili.ResolveListener;
import com.bilibili.CacheQuery;
import com.bilibili.CacheManager;
import com.bilibili.NetworkUtils;
import com.bilibili.Preconditions;
import com.bilibili.Logger;
import com.bilibili.FutureUtils;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeoutException;

/**
 * 解析播放参数
 */
public final class PlayerParamsResolver implements Runnable {
    private static final String TAG = PlayerParamsResolver.class.getSimpleName();
    /**
     * Passed to the resolver as its retry count for each resolve.
     */
    private static final int MAX_RESOLVE_RETRIES = 3;

    private Context context;
    /**
     * Held weakly so this task does not keep the handler or listener alive; once they are
     * collected, run exits early and notifications are dropped.
     */
    public WeakReference<Handler> handlerRef;
    public final WeakReference<ResolveListener> listenerRef;
    public PlayerSession sessionData;
    private Executor executor;
    /**
     * Volatile so that a cancel from another thread is seen by run at its next checkCancelled.
     */
    private volatile boolean cancelled;
    /**
     * Tracks the danmaku task currently running so that cancel can interrupt it; replaced when the
     * load is retried.
     */
    private FutureTask<Boolean> danmakuFuture;
    private MediaResourceResolver resourceResolver;

    public void setResourceResolver(MediaResourceResolver resourceResolver) {
        this.resourceResolver = resourceResolver;
    }

    /**
     * listener and executor are not checked, and a null listener only means that every
     * notification is skipped.
     */
    public PlayerParamsResolver(Executor executor, Context context, Handler event,
                                ResolveListener listener, PlayerSession sessionData) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(event);
        Preconditions.checkNotNull(sessionData);

        this.executor = executor;
        this.context = context.getApplicationContext();
        this.handlerRef = new WeakReference<>(event);
        this.listenerRef = new WeakReference<>(listener);
        this.sessionData = sessionData;
        cancelled = false;
    }

    /**
     * Sets the flag before interrupting the danmaku future; a resolve already in progress is not
     * stopped and is caught at the next checkCancelled.
     */
    public void cancel() {
        cancelled = true;
        if (danmakuFuture != null && !danmakuFuture.isCancelled()) {
            danmakuFuture.cancel(true);
            danmakuFuture = null;
        }
    }

    /**
     * The thrown exception sends run to its catch block, which sends messages 10202 and 10302
     * instead of the success messages.
     */
    public void checkCancelled() throws ResolveException {
        if (cancelled) {
            throw new ResolveException("cancelled");
        }
    }


    @SuppressWarnings("deprecation")
    @Override
    public void run() {
        // Without a handler nothing happens, not even SDK init.
        final Handler handler = handlerRef.get();
        if (handler == null) {
            return;
        }

        // notify init player sdk event
        notifyEvent(NotifyType.notify_Init_PlayerSdk);
        // The SDK init result is only reported; a failure does not stop the rest of run.
        if (resourceResolver.initPlayerSdk(context, sessionData)) {
            notifyEvent(NotifyType.notify_Init_PlayerSdkSuccess);
        } else {
            notifyEvent(NotifyType.notify_Init_PlayerSdkFail);
        }

        try {
            ResolveParams params = sessionData.playerParams.getResolveParams();
            // For non-live items, preparation runs on the executor but run blocks until it ends;
            // live items skip it and send 10211, the same message MediaResourceTask sends after a
            // successful prepare.
            if (!params.isLive()) {
                final MediaResourceTask mediaResourceTask = new MediaResourceTask();
                final FutureTask<Boolean> mediaFuture = new FutureTask<>(mediaResourceTask, true);
                executor.execute(mediaFuture);
                FutureUtils.await(mediaFuture);
            } else {
                handler.sendEmptyMessage(10211);
            }

            handler.sendEmptyMessage(10300);

            // Starting danmaku loading before resolveMediaResource lets the two overlap; the
            // result is collected later.
            final DanmakuLoadTask danmakuLoadTask = new DanmakuLoadTask();
            FutureTask<Boolean> future = new FutureTask<>(danmakuLoadTask, true);
            danmakuFuture = future;
            executor.execute(future);

            handler.sendEmptyMessage(10100);

            // Any failure here throws ResolveException and skips straight to the catch block.
            resolveMediaResource(context, handler);


            handler.sendEmptyMessage(10101);

            checkCancelled();

            //加载本地缓存
            checkOfflineCache(context);

            boolean confirmedAutoAdvance = false;
            // Wi-Fi or no network at all allows an unbounded wait for danmaku, while mobile data
            // gets a bounded one. confirmedAutoAdvance keeps the value this check chose for
            // mAutoAdvance and is restored for the retry below.
            if (sessionData.checkNetwork) {
                boolean isWifi = NetworkUtils.isWifi(context);
                boolean isNetOn = NetworkUtils.isNetworkAvailable(context);
                if (isWifi || !isNetOn) {
                    sessionData.playerParams.mAutoAdvance = true;
                    confirmedAutoAdvance = true;
                } else {
                    sessionData.playerParams.mAutoAdvance = false;
                    confirmedAutoAdvance = false;
                }
            }

            Boolean loadRet;
            // With mAutoAdvance the wait is unbounded; otherwise it is 3000 when checkNetwork is
            // set and 5000 when not, and a timeout counts as failure. For example, on mobile data
            // with checkNetwork set, mAutoAdvance becomes false and the wait lasts 3000.
            if (sessionData.playerParams.mAutoAdvance) {
                loadRet = FutureUtils.await(future);
            } else {
                try {
                    long timeout = sessionData.checkNetwork ? 3000 : 5000;
                    loadRet = FutureUtils.await(future, timeout);
                } catch (TimeoutException timeout) {
                    loadRet = false;
                }
            }

            checkCancelled();

            // A FutureTask built with result true yields TRUE only after the task finishes;
            // otherwise one retry is made when params exist and have no page info. The retry
            // reuses the same DanmakuLoadTask, interrupts the old future and waits without a
            // bound.
            if (Boolean.TRUE != loadRet && sessionData.playerParams != null && !sessionData.playerParams.hasPageInfo()) {
                Logger.logInfo(TAG, "retry loading danmaku");
                sessionData.playerParams.mAutoAdvance = confirmedAutoAdvance;
                future.cancel(true);
                future = new FutureTask<>(danmakuLoadTask, true);
                danmakuFuture = future;
                executor.execute(future);
                FutureUtils.await(future);
            }
            // The success messages go out after the wait whatever loadRet was; DanmakuLoadTask
            // leaves an empty DanmakuData rather than null.
            handler.sendEmptyMessage(10203);
            notifyEvent(NotifyType.notify_LoadDanmaku_Succeeded);
            handler.sendEmptyMessage(10201);
            handler.sendEmptyMessage(10301);
        } catch (ResolveException ex) {
            Logger.logError(ex);
            handler.sendEmptyMessage(10202);
            handler.sendEmptyMessage(10302);
        }
    }

    enum NotifyType {
        notify_ResolveMediaResource_Started,
        notify_ResolveMediaResource_Failed,
        notify_ResolveMediaResource_Succeeded,
        notify_LoadDanmaku_Started,
        notify_LoadDanmaku_Live,
        notify_LoadDanmaku_Failed,
        notify_LoadDanmaku_Succeeded,
        notify_Init_PlayerSdk,
        notify_Init_PlayerSdkSuccess,
        notify_Init_PlayerSdkFail
    }

    private void notifyEvent(NotifyType type) {
        this.notifyEventWithData(type, null);
    }

    /**
     * Maps each type to one listener method; data is read only for resolve failure, where it is
     * cast to Exception, and danmaku failure always passes null.
     */
    private void notifyEventWithData(NotifyType type, Object data) {
        final ResolveListener l = listenerRef.get();
        if (l == null) {
            return;
        }

        if (type.equals(NotifyType.notify_LoadDanmaku_Succeeded)) {
            l.onLoadDanmakuSucceeded();
        } else if (type.equals(NotifyType.notify_ResolveMediaResource_Started)) {
            l.onResolveStarted();
        } else if (type.equals(NotifyType.notify_ResolveMediaResource_Failed)) {
            l.onResolveFailed((Exception) data);
        } else if (type.equals(NotifyType.notify_ResolveMediaResource_Succeeded)) {
            l.onResolveSucceeded();
        } else if (type.equals(NotifyType.notify_LoadDanmaku_Started)) {
            l.onLoadDanmakuStarted();
        } else if (type.equals(NotifyType.notify_LoadDanmaku_Failed)) {
            l.onLoadDanmakuFailed(null);
        } else if (type.equals(NotifyType.notify_Init_PlayerSdk)) {
            l.onInitPlayerSdk();
        } else if (type.equals(NotifyType.notify_Init_PlayerSdkSuccess)) {
            l.onInitPlayerSdkSuccess();
        } else if (type.equals(NotifyType.notify_Init_PlayerSdkFail)) {
            l.onInitPlayerSdkFail();
        }
    }

    /**
     * A missing resolver throws before the try, so neither the started nor the failed event is
     * sent for it.
     */
    private void resolveMediaResource(Context context, Handler handler) throws ResolveException {
        PlayerParams playParams = this.sessionData.playerParams;
        if (resourceResolver == null) {
            throw new ResolveException("MediaResource resoler is null");
        }

        ResolveParams params = playParams.getResolveParams();
        notifyEvent(NotifyType.notify_ResolveMediaResource_Started);
        ResolveException ex;
        try {
            long started = System.currentTimeMillis();
            MediaResource result = null;

            // mLocalOnly fails at once without calling the resolver, so resolveCostMs is not
            // updated in that case.
            if (playParams.mLocalOnly) {
                ex = new ResolveException("invalid download");
                throw ex;
            }else {
                result = resourceResolver.resolve(context, playParams, params, MAX_RESOLVE_RETRIES);
            }

            long cost = System.currentTimeMillis() - started;
            this.sessionData.resolveCostMs = cost;

            // A null result and a result without a playable index both fail with the same message.
            if (null == result) {
                ex = new ResolveException("empty MediaResource");
                throw ex;
            }
            if (!result.hasPlayableIndex()) {
                ex = new ResolveException("empty MediaResource");
                throw ex;
            }
            playParams.mMediaResource = result;
            notifyEvent(NotifyType.notify_ResolveMediaResource_Succeeded);
        } catch (ResolveException e) {
            ex = e;
            notifyEventWithData(NotifyType.notify_ResolveMediaResource_Failed, ex);
            throw ex;
        }
    }



    /**
     * Keys the lookup by episode only when the season id is non-empty and the episode id is
     * positive; for example, an empty season with episode 7 still uses the cid key.
     */
    public final void checkOfflineCache(Context context) {
        CacheManager cacheManager = new CacheManager(context);
        ResolveParams params = sessionData.playerParams.getResolveParams();

        CacheQuery query;
        if (TextUtils.isEmpty(params.mSeasonId) || 0 >= params.mEpisodeId) {
            query = new CacheQuery(CacheManager.cacheKey(params.mCid));
        } else {
            query = new CacheQuery(CacheManager.cacheKey(params.mEpisodeId));
        }

        // On a miss, offlineUrl keeps its previous value; on a hit it takes the query's resultUrl.
        if (cacheManager.hasCache(query)) {
            sessionData.offlineUrl = query.resultUrl;
        }
    }

    /**
     * Runs on the executor and sends 10210 first, then 10211 after a successful prepare or 10212
     * on ResolveException; the failure is not passed back to run, which continues either way.
     */
    public class MediaResourceTask implements Runnable {

        @SuppressWarnings("deprecation")
        @Override
        public void run() {
            final Handler handler = handlerRef.get();
            if (handler == null) {
                return;
            }
            handler.sendEmptyMessage(10210);
            ResolveParams params = sessionData.playerParams.getResolveParams();
            try {
                resourceResolver.prepare(context, sessionData.playerParams, params);
                handler.sendEmptyMessage(10211);
            } catch (ResolveException e) {
                handler.sendEmptyMessage(10212);
            }
        }
    }

    /**
     * Loads danmaku from the local cache first and asks the resolver only on a miss; a cache hit
     * is recorded and flushed on the tracker. A null result notifies failure, and
     * sessionData.danmakuData is then set to an empty DanmakuData, so it is never null after this
     * runs.
     */
    class DanmakuLoadTask implements Runnable {

        private DanmakuLoadTask() {
        }

        @SuppressWarnings("deprecation")
        @Override
        public void run() {

            final Handler handler = handlerRef.get();
            if (handler == null) {
                return;
            }
            handler.sendEmptyMessage(10204);
            notifyEvent(NotifyType.notify_LoadDanmaku_Started);

            PlayerParams playItem = sessionData.playerParams;
            DanmakuData danmaku = DanmakuData.loadCached(context, playItem);
            DanmakuTracker.getInstance().begin(1);
            if (null == danmaku) {
                danmaku = resourceResolver.loadDanmaku(context, playItem);
            } else {
                DanmakuTracker.getInstance().markCacheHit();
                DanmakuTracker.getInstance().flush();
            }

            if (null == danmaku) {
                notifyEventWithData(NotifyType.notify_LoadDanmaku_Failed, null);
            }

            sessionData.danmakuData = danmaku;
            if (null == sessionData.danmakuData) {
                sessionData.danmakuData = new DanmakuData();
            }
        }
    }
}
