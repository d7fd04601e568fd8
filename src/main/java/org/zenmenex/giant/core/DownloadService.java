/*
 * Hosts the download engine as an Android service. onCreate wires system services into an
 * AndroidHelper, builds the ManagerHandler, DownloadManager and ServiceHandler, and registers
 * install, network and storage receivers that feed the manager. Clients bind to get the
 * ServiceHandler's Messenger and hand back their own through setClientMessenger, which
 * sendMsg2Client uses for replies. Start intents carry a what code under EXTRA_WHAT: 100
 * initializes one DownloadInfo, and 101 asks the service to stop if it is idle. onDestroy
 * unregisters the receivers and recycles the manager.
 */
package org.zenmenex.giant.core;

import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.HttpDns;

import java.util.ArrayList;
import java.util.Collections;

import org.zenmenex.giant.config.Giant;

import org.zenmenex.giant.core.bean.DownloadInfo;
import org.zenmenex.giant.core.handler.ManagerHandler;
import org.zenmenex.giant.core.handler.ServiceHandler;
import org.zenmenex.giant.core.task.init.InitializeTask;
import org.zenmenex.giant.receiver.ApkInstallReceiver;
import org.zenmenex.giant.receiver.NetworkReceiver;
import org.zenmenex.giant.receiver.StorageReceiver;
import org.zenmenex.giant.support.android.AndroidHelper;
import org.zenmenex.giant.support.android.ApkInstaller;
import org.zenmenex.giant.support.util.GiantLog;
import org.zenmenex.giant.support.util.GiantUtils;
import org.zenmenex.giant.support.util.NotificationUtils;

public class DownloadService extends Service {
    public static final String TAG = "DownloadService";
    public static final String EXTRA_WHAT = "GIANT.DownloadService.EXTRA_WHAT";
    public static final String EXTRA_DOWNLOAD_INFO = "GIANT.DownloadService.EXTRA_DOWNLOAD_INFO";
    public static final String EXTRA_DOWNLOAD_INFO_LIST = "GIANT.DownloadService.EXTRA_DOWNLOAD_INFO_LIST";

    public static final int SERVICE_INIT = -1;
    public static final int SERVICE_STATUS_CHANGE = -2;
    public static final int SERVICE_PROGRESS = -3;
    public static final int SERVICE_ERROR = -4;

    private DownloadManager mDownloadManager;
    private ServiceHandler mServiceHandler;
    private NetworkReceiver mNetworkReceiver;
    private StorageReceiver mStorageReceiver;
    private AndroidHelper mAndroidHelper;
    private ApkInstallReceiver mApkInstallReceiver;
    private Messenger mServiceMessenger;
    private Messenger mClientMessenger;

    /**
     * True when the process name has no ':'. A name like pkg:worker makes it false, and stop then
     * also kills the process.
     */
    private boolean mIsMainProcess;

    /**
     * Holds the latest start id. stopSelf(int) only stops when its id matches the most recent
     * start, so this is refreshed on every onStartCommand.
     */
    private int mStartId;

    @Override
    public void onCreate() {
        super.onCreate();
        GiantLog.i(TAG, "service create...");
        mIsMainProcess = !GiantUtils.contains(GiantUtils.myProcName(), ':');
        // Must run before new DownloadManager, whose WorkPool reads the task and thread limits
        // from Giant while it is constructed.
        Giant.getInstance().init(this);
        mAndroidHelper = new AndroidHelper();
        ApkInstaller apkInstaller = new ApkInstaller();
        mAndroidHelper.setApkInstaller(apkInstaller);
        mAndroidHelper.setPackageManager(getPackageManager());
        mAndroidHelper.setPowerManager((PowerManager) getSystemService(POWER_SERVICE));
        mAndroidHelper.setWifiManager((WifiManager) getSystemService(WIFI_SERVICE));
        mAndroidHelper.setConnectivityManager((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE));
        ManagerHandler managerHandler = new ManagerHandler(this, mAndroidHelper);
        mDownloadManager = new DownloadManager(managerHandler, mAndroidHelper);
        mServiceHandler = new ServiceHandler(this, mDownloadManager);
        mServiceMessenger = new Messenger(mServiceHandler);
        // The receivers are created after the manager because each forwards its events to it.
        mApkInstallReceiver = new ApkInstallReceiver(apkInstaller, mDownloadManager);
        mStorageReceiver = new StorageReceiver(mDownloadManager);
        mNetworkReceiver = new NetworkReceiver(mDownloadManager);
        registerReceiver(mApkInstallReceiver, ApkInstallReceiver.createFilter());
        registerReceiver(mNetworkReceiver, NetworkReceiver.createFilter());
        registerReceiver(mStorageReceiver, StorageReceiver.createFilter());
        NotificationUtils.getInstance().cancelAll(this);
        HttpDns.init(this);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mServiceMessenger.getBinder();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mStartId = startId;
        // A null intent, as on a sticky restart, is ignored; an unknown what, or the default 0,
        // does nothing.
        if (intent != null) {
            int what = intent.getIntExtra(EXTRA_WHAT, 0);
            switch (what) {
                case 100:
                    // The extras class loader must be set before unparceling, or DownloadInfo
                    // cannot be resolved. A null info makes obtain do nothing, so no callback
                    // follows.
                    intent.setExtrasClassLoader(DownloadInfo.class.getClassLoader());
                    DownloadInfo downloadInfo = intent.getParcelableExtra(EXTRA_DOWNLOAD_INFO);
                    mDownloadManager.obtain(downloadInfo, new InitializeTask.Callback() {
                        @Override
                        public void init(DownloadInfo downloadInfo) {
                            // The callback may run on an init pool thread; posting through the
                            // handler moves the result to the handler's thread. Status 9 maps to
                            // what 4 and any other status to 2, and the single info is wrapped in
                            // a list under EXTRA_DOWNLOAD_INFO_LIST.
                            int messageWhat = downloadInfo.status == 9 ? 4 : 2;
                            Message message = mServiceHandler.obtainMessage(messageWhat);
                            Bundle data = new Bundle();
                            data.putParcelableArrayList(EXTRA_DOWNLOAD_INFO_LIST, new ArrayList<>(Collections.singletonList(downloadInfo)));
                            message.setData(data);
                            message.sendToTarget();
                        }
                    });
                    break;
                case 101:
                    GiantLog.i(TAG, "service_stop");
                    call2StopSelf(false);
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receivers are unregistered before recycle, so no network or storage event reaches a
        // manager whose pool has been shut down.
        unregisterReceiver(mApkInstallReceiver);
        unregisterReceiver(mNetworkReceiver);
        unregisterReceiver(mStorageReceiver);
        mDownloadManager.recycle();
        mDownloadManager = null;
        mNetworkReceiver = null;
        mApkInstallReceiver = null;
        mStorageReceiver = null;
        NotificationUtils.getInstance().cancelAll(this);
        GiantLog.i(TAG, "service destroy...");
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    public void sendMsg2Client(int what, @NonNull DownloadInfo downloadInfo) {
        // With no client messenger set, the message is simply dropped. A RemoteException, such as
        // from a dead client, is printed and the message is lost.
        if (mClientMessenger != null) {
            Message message = Message.obtain(null, what);
            Bundle data = new Bundle(DownloadInfo.class.getClassLoader());
            data.putParcelable(EXTRA_DOWNLOAD_INFO, downloadInfo);
            message.setData(data);
            try {
                mClientMessenger.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void setClientMessenger(Messenger clientMessenger) {
        // Passing null clears the client, after which sendMsg2Client sends nothing.
        if (mClientMessenger != clientMessenger) {
            mClientMessenger = clientMessenger;
        }
    }

    /**
     * 尝试结束服务
     *
     * @param force 为 true 时直接结束服务，否则只有没有未完成任务时才会执行 stopSelf
     */
    public void call2StopSelf(boolean force) {
        // true 有未完成任务
        boolean haveTask = mDownloadManager.isAllTaskEmpty() || !mAndroidHelper.getApkInstaller().isInstallerListEmpty();
        // Unfinished work means any working or paused download, or a pending install in the
        // ApkInstaller; force skips that test.
        if (force) {
            stop();
        } else {
            if (!haveTask) {
                stop();
            } else {
                GiantLog.i(TAG, "can't stop download service");
            }
        }
    }

    private void stop() {
        GiantLog.i(TAG, "call to stop download service");
        // In any process other than the main one, the whole process is killed right after
        // stopSelf, so nothing further runs there.
        stopSelf(mStartId);
        if (!mIsMainProcess) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
