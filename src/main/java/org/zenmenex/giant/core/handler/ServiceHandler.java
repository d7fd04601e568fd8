/*
 * Receives client commands on the service side: each message carries a list of DownloadInfo in its
 * bundle. Its what value picks the DownloadManager action (1 init, 2 add, 3 pause, 5 cancel, 4
 * install), which is applied to every entry in list order. For init, the handler passes itself as
 * the callback, so each initialized task comes back through init and goes out with id -1, the
 * value ClientHandler treats as init.
 */
package org.zenmenex.giant.core.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

import org.zenmenex.giant.core.DownloadManager;
import org.zenmenex.giant.core.DownloadService;
import org.zenmenex.giant.core.bean.DownloadInfo;
import org.zenmenex.giant.core.task.init.InitializeTask;
import org.zenmenex.giant.support.util.GiantLog;

public class ServiceHandler extends Handler implements InitializeTask.Callback {
    public static final String TAG = "ServiceHandler";

    private DownloadService mDownloadService;
    private DownloadManager mDownloadManager;

    public ServiceHandler(DownloadService downloadService, DownloadManager downloadManager) {
        mDownloadService = downloadService;
        mDownloadManager = downloadManager;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any message carrying replyTo hands that messenger to the service before the list is
        // checked, so even a command with an empty list still passes it on.
        if (msg.replyTo != null) {
            mDownloadService.setClientMessenger(msg.replyTo);
        }
        int msgId = msg.what;
        // getData creates an empty bundle when the message has none, so the list lookup below
        // finds null rather than failing.
        Bundle bundle = msg.getData();
        bundle.setClassLoader(DownloadInfo.class.getClassLoader());
        ArrayList<DownloadInfo> downloadInfoList = bundle.getParcelableArrayList("GIANT.DownloadService.EXTRA_DOWNLOAD_INFO_LIST");
        // A missing or empty list ends handling here, so no command runs without at least one
        // entry.
        if (downloadInfoList == null || downloadInfoList.isEmpty()) {
            GiantLog.i(TAG, "list == null");
            return;
        }
        if (downloadInfoList.isEmpty()) {
            GiantLog.i(TAG, "list is empty");
            return;
        }

        // Ids other than 1 to 5 fall through the switch and are ignored.
        switch (msgId) {
            case 1: {
                GiantLog.i(TAG, "service_init " + downloadInfoList.size());
                mDownloadManager.obtain(downloadInfoList, this);
                break;
            }
            case 2: {
                GiantLog.i(TAG, "service_add");
                for (DownloadInfo downloadInfo : downloadInfoList) {
                    mDownloadManager.add(downloadInfo);
                }
                break;
            }
            case 3: {
                GiantLog.i(TAG, "service_pause");
                for (DownloadInfo downloadInfo : downloadInfoList) {
                    mDownloadManager.pause(downloadInfo);
                }
                break;
            }
            case 5: {
                GiantLog.i(TAG, "service_cancel");
                for (DownloadInfo downloadInfo : downloadInfoList) {
                    mDownloadManager.cancel(downloadInfo);
                }
                break;
            }
            case 4: {
                GiantLog.i(TAG, "service_install");
                for (DownloadInfo downloadInfo : downloadInfoList) {
                    mDownloadManager.install(downloadInfo);
                }
                break;
            }
        }
    }

    // Sends each initialized task to the client.
    @Override
    public void init(DownloadInfo downloadInfo) {
        mDownloadService.sendMsg2Client(-1, downloadInfo);
    }
}
