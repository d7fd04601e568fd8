/*
 * Validates download requests and maps add, pause and cancel onto a WorkPool keyed by each
 * DownloadInfo's name. Each state change is reported to a ManagerHandler as a message with a fixed
 * what code. It is also the pool's Callback, so network and storage changes come back through add
 * and pause and run check again. The paused, error and finish notices also remove the named
 * worker, which frees its slot in the pool.
 */
package org.zenmenex.giant.core;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.bilibili.NetworkState;

import java.util.ArrayList;

import org.zenmenex.giant.core.bean.DownloadInfo;
import org.zenmenex.giant.core.downloader.DownloaderHelper;
import org.zenmenex.giant.core.handler.ManagerHandler;
import org.zenmenex.giant.core.task.init.InitializeTask;
import org.zenmenex.giant.interfaces.IDownloadNotifier;
import org.zenmenex.giant.support.android.AndroidHelper;
import org.zenmenex.giant.support.util.DownloadTimeTracker;
import org.zenmenex.giant.support.util.GiantLog;
import org.zenmenex.giant.support.util.GiantUtils;

public class DownloadManager implements WorkPool.Callback, IDownloadNotifier {
    private static final String TAG = "DownloadManager";
    private AndroidHelper mAndroidHelper;
    private WorkPool mWorkPool;
    private ManagerHandler mManagerHandler;

    public DownloadManager(ManagerHandler managerHandler, AndroidHelper helper) {
        mManagerHandler = managerHandler;
        mAndroidHelper = helper;
        mWorkPool = new WorkPool();
    }

    /**
     * Checks run in a fixed order and the first failure wins: its code is set through noticeError
     * and false is returned. Since noticeError also calls removeWorker on the name, a failed check
     * drops any worker already registered under that name.
     */
    public boolean check(@NonNull DownloadInfo downloadInfo) {
        // name
        if (TextUtils.isEmpty(downloadInfo.name)) {
            noticeError(downloadInfo, 3001);
            return false;
        }

        // url
        if (!URLUtil.isNetworkUrl(downloadInfo.url)) {
            noticeError(downloadInfo, 3002);
            return false;
        }

        // totalLength
        if (downloadInfo.checkLength && downloadInfo.totalLength == 0) {
            noticeError(downloadInfo, 3006);
            return false;
        }

        int netType = NetworkState.getType(mAndroidHelper.getAndroidConnectivityManager());

        // Types -1 and 0 fail with 3008; any other type passes and its name is stored in netType.
        switch (netType) {
            // network
            case -1:
            case 0:
                noticeError(downloadInfo, 3008);
                return false;
        }

        downloadInfo.netType = NetworkState.getTypeName(netType);

        // getWorkingTaskLength(0) subtracts nothing, so this is the summed totalLength of all
        // working and paused tasks; e.g. workers of 100 and 200 plus a paused 50 give 350.
        if (!GiantUtils.checkStorageSpace(downloadInfo.totalLength, mWorkPool.getWorkingTaskLength(0))) {
            noticeError(downloadInfo, 3007);
            return false;
        }

        // path
        if (GiantUtils.checkStorageInvalid(downloadInfo.path)) {
            noticeError(downloadInfo, 3003);
            return false;
        }

        // segment
        if (downloadInfo.segments == null) {
            noticeError(downloadInfo, 3005);
            return false;
        }
        return true;
    }

    public void add(@NonNull DownloadInfo downloadInfo) {
        // Each passing request builds a fresh tracker and helper, which are simply dropped when
        // the pool already holds this name.
        if (check(downloadInfo)) {
            String flag = downloadInfo.name;
            DownloadTimeTracker timeTracker = new DownloadTimeTracker();
            DownloaderHelper helper = new DownloaderHelper(mAndroidHelper, timeTracker, downloadInfo);
            boolean emptyAddSuccess = mWorkPool.add(this, helper, flag);
            // False covers both a name already registered and a full queue, so both end in this
            // log line and no waiting notice is sent.
            if (emptyAddSuccess) {
                noticeWaiting(downloadInfo);
            } else {
                GiantLog.i(TAG, "add task : " + flag + " is already work");
            }
        }
    }

    /**
     * A live worker is only told to stop and reports its own pause later; with no worker the
     * paused notice goes out at once. An empty name is ignored.
     */
    public void pause(@NonNull DownloadInfo downloadInfo) {
        String flag = downloadInfo.name;
        if (!TextUtils.isEmpty(flag)) {
            boolean hasWork = mWorkPool.pause(flag);
            if (hasWork) {
                GiantLog.i(TAG, "pause task : " + flag);
            } else {
                noticePaused(downloadInfo);
            }
        }
    }

    public void cancel(@NonNull DownloadInfo downloadInfo) {
        String flag = downloadInfo.name;
        if (!TextUtils.isEmpty(flag)) {
            boolean hasWork = mWorkPool.cancel(flag);
            if (hasWork) {
                GiantLog.i(TAG, "cancel task : 16843240");
            } else {
                // With no worker, the files are deleted asynchronously and progress is reset to
                // zero before the prepare notice, so the download restarts from scratch.
                GiantUtils.deleteAllFilesByAsync(downloadInfo);
                downloadInfo.currentLength = 0;
                downloadInfo.percent = 0;
                noticePrepare(downloadInfo);
            }
        }
    }

    /**
     * After this the pool and handler are null, so it must be the last call on this manager.
     */
    public void recycle() {
        mWorkPool.shutdown();
        mManagerHandler = null;
        mAndroidHelper = null;
        mWorkPool = null;
    }

    public void obtain(@Nullable DownloadInfo downloadInfo, @NonNull InitializeTask.Callback callBack) {
        mWorkPool.obtain(downloadInfo, callBack);
    }

    public void obtain(@NonNull ArrayList<DownloadInfo> downloadInfoList, @NonNull InitializeTask.Callback callBack) {
        mWorkPool.obtain(downloadInfoList, callBack);
    }

    public void install(@NonNull DownloadInfo downloadInfo) {
        mManagerHandler.install(downloadInfo);
    }

    public void onStorageChange(int storageState) {
        mWorkPool.onStorageChange(storageState, this);
    }

    public void onNetWorkChange(Context context, int netState) {
        mWorkPool.onNetWorkChange(context, netState, this);
    }

    public boolean isAllTaskEmpty() {
        // True when any task is working or paused, and false only when both are empty;
        // call2StopSelf reads true as unfinished work.
        return mWorkPool.haveWorkingTask() || mWorkPool.havePausingTask();
    }

    @Override
    public void addByStatusChange(DownloadInfo downloadInfo) {
        add(downloadInfo);
    }

    @Override
    public void pauseByStatusChange(DownloadInfo downloadInfo) {
        pause(downloadInfo);
    }

    @Override
    public void noticePrepare(DownloadInfo downloadInfo) {
        GiantUtils.sendMessage(mManagerHandler, 1, downloadInfo);
    }

    @Override
    public void noticeWaiting(DownloadInfo downloadInfo) {
        GiantUtils.sendMessage(mManagerHandler, 2, downloadInfo);
    }

    @Override
    public void noticeStart(DownloadInfo downloadInfo) {
        GiantUtils.sendMessage(mManagerHandler, 3, downloadInfo);
    }

    @Override
    public void noticeProgressing(DownloadInfo downloadInfo) {
        GiantUtils.sendMessage(mManagerHandler, 4, downloadInfo);
    }

    @Override
    public void noticePausing(DownloadInfo downloadInfo) {
        GiantUtils.sendMessage(mManagerHandler, 5, downloadInfo);
    }

    @Override
    public void noticePaused(DownloadInfo downloadInfo) {
        GiantUtils.sendMessage(mManagerHandler, 6, downloadInfo);
        // Removing the worker releases its semaphore permit so the pool can dispatch the next
        // queued task. removeWorker does nothing for an absent name, so a repeated notice cannot
        // release a permit twice.
        mWorkPool.removeWorker(downloadInfo.name);
        GiantLog.i(TAG, "remove task : " + downloadInfo.name);
    }

    @Override
    public void noticeMerge(DownloadInfo downloadInfo) {
        GiantUtils.sendMessage(mManagerHandler, 7, downloadInfo);
    }

    @Override
    public void noticeCheck(DownloadInfo downloadInfo) {
        GiantUtils.sendMessage(mManagerHandler, 8, downloadInfo);
    }

    @Override
    public void noticeError(DownloadInfo downloadInfo, int errorCode) {
        // The code is stored before the message is sent, so the handler reads it from the info.
        downloadInfo.errorCode = errorCode;
        noticeError(downloadInfo);
    }

    @Override
    public void noticeError(DownloadInfo downloadInfo) {
        GiantUtils.sendMessage(mManagerHandler, 12, downloadInfo);
        mWorkPool.removeWorker(downloadInfo.name);
        GiantLog.i(TAG, "remove task : " + downloadInfo.name);
    }

    @Override
    public void noticeInstall(DownloadInfo downloadInfo) {
        GiantUtils.sendMessage(mManagerHandler, 201, downloadInfo);
    }

    @Override
    public void noticeFinish(DownloadInfo downloadInfo) {
        GiantUtils.sendMessage(mManagerHandler, 9, downloadInfo);
        mWorkPool.removeWorker(downloadInfo.name);
        GiantLog.i(TAG, "remove task : " + downloadInfo.name);
    }
}
