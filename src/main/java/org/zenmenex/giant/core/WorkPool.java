/*
 * Schedules downloads keyed by a flag, the task's name. add registers a DownloadTask in mWorker
 * and queues it; run, on one download pool thread, takes a semaphore permit and then a queued
 * task, and submits that task to the download pool. A permit returns only when removeWorker drops
 * the entry, so finished, failed or paused tasks make room for the next. Initialization runs on a
 * separate pool, and mInitList keeps one single-info init per flag in flight. Network and storage
 * changes move DownloadInfos between mWorker and mPauseList through the caller's Callback.
 */
package org.zenmenex.giant.core;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.Semaphore;

import org.zenmenex.giant.config.Giant;
import org.zenmenex.giant.config.GiantConfig;
import org.zenmenex.giant.core.bean.DownloadInfo;
import org.zenmenex.giant.core.downloader.DownloaderHelper;
import org.zenmenex.giant.core.task.download.DownloadTask;
import org.zenmenex.giant.core.task.download.SegmentTask;
import org.zenmenex.giant.core.task.init.InitializeTask;
import org.zenmenex.giant.support.util.DownloadThreadFactory;
import org.zenmenex.giant.support.util.GiantLog;
import org.zenmenex.giant.support.util.NotificationUtils;

/**
 * DownloadManager 根据每一个任务的 flag 获取存储在 WorkPool 里的 DownloadTask 实例
 * 如果这个 flag 不存在,
 * 则会新建一个 DownloadTask 任务并传入 flag
 */
public class WorkPool implements Runnable {
    private static final String TAG = "WorkPool";

    /**
     * Holds the flags that have a single-info InitializeTask in flight; each entry is removed just
     * before that task's callback runs.
     */
    private final Set<String> mInitList = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /**
     * Both pools are static and replaced by every constructor call, so the static segment submit
     * uses the newest pool.
     */
    private static ExecutorService sDownloadThreadPool;
    private static ExecutorService sInitThreadPool;
    /**
     * Holds each flag's task from a successful add until removeWorker; its iterators tolerate
     * removal during the mobile-network loop.
     */
    private final ConcurrentHashMap<String, DownloadTask> mWorker = new ConcurrentHashMap<>();
    /**
     * Holds infos paused by a network or storage change that wait for a later resume; it is a
     * plain list with no locking.
     */
    private final LinkedList<DownloadInfo> mPauseList = new LinkedList<>();
    /**
     * One fair permit per configured task slot. run() takes it before each dispatch, and only
     * removeWorker gives it back, so at most maxTaskNum queued tasks are dispatched at once.
     */
    private final Semaphore mSemaphore = new Semaphore(Giant.getInstance().getMaxTaskNum(), true);
    /**
     * offer() never blocks. Once 999 tasks are queued it returns false, and submit rejects the
     * task.
     */
    private final LinkedBlockingQueue<DownloadTask> mQueue = new LinkedBlockingQueue<>(999);

    public WorkPool() {
        int maxTaskNum = Giant.getInstance().getMaxTaskNum();
        int multiThreadNum = Giant.getInstance().getMultiThreadNum();
        // 额外一个线程用于运行 WorkPool 自身的调度循环
        int downloadThreadNum = maxTaskNum * multiThreadNum + maxTaskNum + 1;
        sDownloadThreadPool = Executors.newFixedThreadPool(downloadThreadNum, new DownloadThreadFactory("download"));
        sInitThreadPool = Executors.newFixedThreadPool(GiantConfig.CPU_COUNT, new DownloadThreadFactory("init"));
        sDownloadThreadPool.submit(this);
    }

    public void submit(InitializeTask initializeTask) {
        try {
            // A rejection, as after shutdown, is swallowed, and the log line still runs.
            sInitThreadPool.submit(initializeTask);
        } catch (RejectedExecutionException ignored) {
        }
        GiantLog.i(TAG, "submit init " + initializeTask.getFlag());
    }

    private void submit(DownloadTask downloadTask) {
        // Only queues the task; run dispatches it once a permit is free. A full queue throws, and
        // add turns that into false.
        if (!mQueue.offer(downloadTask)) {
            throw new RejectedExecutionException("queue full " + downloadTask.getFlag());
        }
        GiantLog.i(TAG, "submit download " + downloadTask.getFlag());
    }

    public static void submit(SegmentTask segmentTask) {
        sDownloadThreadPool.submit(segmentTask);
        GiantLog.i(TAG, "submit segment " + segmentTask.getFlag());
    }

    @WorkerThread
    public void obtain(@Nullable DownloadInfo downloadInfo, @NonNull InitializeTask.Callback callBack) {
        // A validation failure sets status 12 with a code (2001 name, 2003 url, 2002 dir) and
        // calls back at once on the caller's thread. A null info gets no callback at all.
        if (downloadInfo != null) {
            if (TextUtils.isEmpty(downloadInfo.name)) {
                downloadInfo.status = 12;
                downloadInfo.errorCode = 2001;
                callBack.init(downloadInfo);
                return;
            }

            if (TextUtils.isEmpty(downloadInfo.url)) {
                downloadInfo.status = 12;
                downloadInfo.errorCode = 2003;
                callBack.init(downloadInfo);
                return;
            }

            if (TextUtils.isEmpty(downloadInfo.dir)) {
                downloadInfo.status = 12;
                downloadInfo.errorCode = 2002;
                callBack.init(downloadInfo);
                return;
            }

            String flag = downloadInfo.name;
            DownloadInfo cachedTask = getCorrectWorkStatus(flag);
            // A registered worker's info is returned directly, also synchronously. If an init for
            // this flag is already in flight, this call gets no callback; only the first request's
            // callback fires.
            if (cachedTask != null) {
                // 缓存在 WorkPool 里的 Task 的状态才是正确的
                callBack.init(cachedTask);
            } else if (mInitList.add(flag)) {
                final String initFlag = flag;
                final InitializeTask.Callback initCallBack = callBack;
                InitializeTask initializeTask = new InitializeTask(new InitializeTask.Callback() {
                    @Override
                    public void init(DownloadInfo info) {
                        // The flag is released before calling through, so a request that arrives
                        // during the callback can start a fresh init.
                        mInitList.remove(initFlag);
                        initCallBack.init(info);
                    }
                }, downloadInfo);
                submit(initializeTask);
            }
        }
    }

    @WorkerThread
    public void obtain(@NonNull ArrayList<DownloadInfo> downloadInfoList, @NonNull InitializeTask.Callback callBack) {
        ArrayList<DownloadInfo> initList = new ArrayList<>(downloadInfoList.size());
        for (DownloadInfo downloadInfo : downloadInfoList) {
            if (TextUtils.isEmpty(downloadInfo.name)) {
                downloadInfo.status = 12;
                downloadInfo.errorCode = 2001;
                callBack.init(downloadInfo);
                continue;
            }

            if (TextUtils.isEmpty(downloadInfo.url)) {
                downloadInfo.status = 12;
                downloadInfo.errorCode = 2003;
                callBack.init(downloadInfo);
                continue;
            }

            if (TextUtils.isEmpty(downloadInfo.dir)) {
                downloadInfo.status = 12;
                downloadInfo.errorCode = 2002;
                callBack.init(downloadInfo);
                continue;
            }

            if (!mInitList.contains(downloadInfo.name)) {
                initList.add(downloadInfo);
            }
        }

        if (!initList.isEmpty()) {
            InitializeTask initializeTask = new InitializeTask(callBack, initList);
            submit(initializeTask);
        }
    }

    /**
     * Sums totalLength over every worker's info and every paused info, then subtracts the
     * argument; e.g. workers of 100 and 200, a paused 50 and an argument of 0 give 350.
     */
    public long getWorkingTaskLength(long currentTaskLength) {
        long haveWorkLength = 0;
        Iterator<Map.Entry<String, DownloadTask>> iterator = mWorker.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, DownloadTask> entry = iterator.next();
            DownloadInfo downloadInfo = entry.getValue().getDownloadInfo();
            if (downloadInfo != null) {
                haveWorkLength += downloadInfo.totalLength;
            }
        }

        for (DownloadInfo downloadInfo : mPauseList) {
            haveWorkLength += downloadInfo.totalLength;
        }
        return haveWorkLength - currentTaskLength;
    }

    /**
     * Asks every worker to pause and records its info for pause2Add; the entry stays in mWorker
     * until the pause notice removes it.
     */
    private void add2Pause(Callback callback) {
        Iterator<Map.Entry<String, DownloadTask>> iterator = mWorker.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, DownloadTask> entry = iterator.next();
            DownloadInfo downloadInfo = entry.getValue().getDownloadInfo();
            if (downloadInfo != null) {
                callback.pauseByStatusChange(downloadInfo);
                mPauseList.add(downloadInfo);
            }
        }
    }

    /**
     * Re-adds each paused info through the callback, which runs check again, then clears the list.
     * An info whose check fails is dropped rather than kept.
     */
    private void pause2Add(Callback callback) {
        for (DownloadInfo downloadInfo : mPauseList) {
            callback.addByStatusChange(downloadInfo);
        }
        mPauseList.clear();
    }

    /**
     * Unlike add2Pause, nothing is recorded in mPauseList, so a later resume from that list
     * restarts none of these tasks.
     */
    private void pauseAllWorks(Callback callback) {
        Iterator<Map.Entry<String, DownloadTask>> iterator = mWorker.entrySet().iterator();
        while (iterator.hasNext()) {
            DownloadInfo downloadInfo = iterator.next().getValue().getDownloadInfo();
            callback.pauseByStatusChange(downloadInfo);
        }
        GiantLog.i(TAG, "pause all working task");
    }

    public void onNetWorkChange(Context context, int netState, Callback callback) {
        switch (netState) {
            case -1:
                if (haveWorkingTask()) {
                    NotificationUtils.getInstance().notifyNoNetWork(context);
                }
                pauseAllWorks(callback);
                break;
            // State 0 resumes paused infos with netStatus 0. Running ones with any other netStatus
            // move to mPauseList and are removed from mWorker at once, so their permits return
            // immediately.
            case 0:
                NotificationUtils.getInstance().cancel(context, 100);

                Iterator<DownloadInfo> pauseIterator = mPauseList.iterator();
                while (pauseIterator.hasNext()) {
                    DownloadInfo downloadInfo = pauseIterator.next();
                    if (downloadInfo.netStatus == 0) {
                        pauseIterator.remove();
                        callback.addByStatusChange(downloadInfo);
                    }
                }
                Iterator<Map.Entry<String, DownloadTask>> iterator = mWorker.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, DownloadTask> entry = iterator.next();
                    DownloadInfo downloadInfo = entry.getValue().getDownloadInfo();
                    if (downloadInfo != null && downloadInfo.netStatus != 0) {
                        callback.pauseByStatusChange(downloadInfo);
                        mPauseList.add(downloadInfo);
                        removeWorker(entry.getKey());
                    }
                }
                GiantLog.i(TAG, "network change : mobile");
                break;
            // State 1 cancels notification 100 and resumes every paused info regardless of
            // netStatus.
            case 1:
                NotificationUtils.getInstance().cancel(context, 100);
                pause2Add(callback);
                GiantLog.i(TAG, "network change : wifi");
                break;
        }
    }

    /**
     * State 1 pauses every worker into mPauseList and state 2 resumes them; other states are
     * ignored.
     */
    public void onStorageChange(int storageState, Callback callback) {
        switch (storageState) {
            case 1:
                add2Pause(callback);
                GiantLog.i(TAG, "media mounted...");
                break;
            case 2:
                pause2Add(callback);
                GiantLog.i(TAG, "media unmounted...");
                break;
        }
    }

    public boolean hasWorkingTask(@NonNull DownloadInfo downloadInfo) {
        return !TextUtils.isEmpty(downloadInfo.name) && mWorker.get(downloadInfo.name) != null;
    }

    public boolean haveWorkingTask() {
        return !mWorker.isEmpty();
    }

    public boolean havePausingTask() {
        return !mPauseList.isEmpty();
    }

    /**
     * Releasing a permit only when an entry was actually removed keeps permits balanced when
     * pause, error and finish notices repeat for one flag.
     */
    public DownloadTask removeWorker(String flag) {
        DownloadTask remove = mWorker.remove(flag);
        if (remove != null) {
            GiantLog.i(TAG, "semaphore handleFinish - before " + mSemaphore.toString());
            mSemaphore.release();
            GiantLog.i(TAG, "semaphore handleFinish - after " + mSemaphore.toString());
        }
        return remove;
    }

    // Runnable
    @Override
    public void run() {
        try {
            while (!Thread.currentThread().isInterrupted()) {
                // The permit is taken before the task, so when every slot is busy, tasks wait in
                // mQueue rather than in the executor. shutdownNow interrupts this thread and ends
                // the loop through InterruptedException.
                mSemaphore.acquire();
                DownloadTask downloadTask = mQueue.take();
                GiantLog.i(TAG, "submit " + downloadTask.getFlag() + " / " + mSemaphore.toString());
                sDownloadThreadPool.submit(downloadTask);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public boolean add(DownloadManager manager, DownloaderHelper downloaderHelper, String flag) {
        // Using get and then putIfAbsent lets only one of two racing adds register and queue its
        // task. Returns false for an existing flag or a full queue.
        DownloadTask downloadTask = mWorker.get(flag);
        if (downloadTask == null) {
            downloadTask = new DownloadTask(manager, downloaderHelper);
            if (mWorker.putIfAbsent(flag, downloadTask) == null) {
                try {
                    submit(downloadTask);
                } catch (RejectedExecutionException e) {
                    // The conditional remove drops only this task, and no permit is released
                    // because the task was never dispatched.
                    mWorker.remove(flag, downloadTask);
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Only signals the task; its entry stays in mWorker until removeWorker, which DownloadManager
     * calls from its paused, error and finish notices. Returns false when no task is registered.
     */
    public boolean pause(String flag) {
        DownloadTask downloadTask = mWorker.get(flag);
        if (downloadTask != null) {
            downloadTask.stop();
            return true;
        }
        return false;
    }

    public boolean cancel(String flag) {
        DownloadTask downloadTask = mWorker.get(flag);
        if (downloadTask != null) {
            downloadTask.cancel();
            return true;
        }
        return false;
    }

    /**
     * Returns null for an empty flag or a flag with no worker; otherwise returns the worker's own
     * info, which obtain prefers over the caller's copy.
     */
    public DownloadInfo getCorrectWorkStatus(String flag) {
        DownloadTask downloadTask;
        return TextUtils.isEmpty(flag) ? null : ((downloadTask = mWorker.get(flag)) != null ? downloadTask.getDownloadInfo() : null);
    }

    /**
     * shutdownNow interrupts the dispatch loop and running tasks. The static pools become null, so
     * no segment can be submitted afterwards.
     */
    public void shutdown() {
        mInitList.clear();
        mPauseList.clear();
        mWorker.clear();
        mQueue.clear();
        sDownloadThreadPool.shutdownNow();
        sInitThreadPool.shutdownNow();
        sDownloadThreadPool = null;
        sInitThreadPool = null;
    }

    /**
     * Implemented by DownloadManager; network and storage changes resume and pause tasks through
     * it.
     */
    public interface Callback {
        void addByStatusChange(DownloadInfo downloadInfo);

        void pauseByStatusChange(DownloadInfo downloadInfo);
    }
}
