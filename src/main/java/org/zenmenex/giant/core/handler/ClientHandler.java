/*
 * Delivers download events to a client-side DownloadCallback that is held only weakly, so the
 * handler does not keep it alive. Each message carries a DownloadInfo parcel, and its what value
 * picks the callback: -1 for init, -2 for a status change, -3 for progress and -4 for an error.
 */
package org.zenmenex.giant.core.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import org.zenmenex.giant.core.bean.DownloadInfo;
import org.zenmenex.giant.interfaces.DownloadCallback;

public class ClientHandler extends Handler {
    private WeakReference<DownloadCallback> mDownloadCallback;

    @Override
    public void handleMessage(Message msg) {
        if (mDownloadCallback == null) {
            return;
        }
        DownloadCallback downloadCallback = mDownloadCallback.get();
        if (downloadCallback == null) {
            return;
        }

        int msgId = msg.what;
        // peekData does not create a bundle, so a message without data is dropped here before any
        // callback runs.
        Bundle data = msg.peekData();
        if (data == null) {
            return;
        }
        // The class loader must be set before getParcelable so the bundle can rebuild DownloadInfo
        // from its parcel.
        data.setClassLoader(DownloadInfo.class.getClassLoader());
        DownloadInfo downloadInfo = data.getParcelable("GIANT.DownloadService.EXTRA_DOWNLOAD_INFO");

        switch (msgId) {
            // init
            case -1: {
                if (downloadInfo != null) {
                    downloadCallback.onInit(downloadInfo);
                }
                break;
            }
            // status
            case -2:
                if (downloadInfo != null) {
                    downloadCallback.onStatusChange(downloadInfo);
                }
                break;
            //progress
            case -3:
                // Progress is the one case that calls back even when downloadInfo is null.
                downloadCallback.onProgress(downloadInfo);
                break;
            //error
            case -4: {
                if (downloadInfo != null) {
                    downloadCallback.onError(downloadInfo);
                }
                break;
            }
        }
    }

    /**
     * Calls onError directly, outside the message queue, after stamping status 12, the value
     * ManagerHandler treats as an error. setDownloadCallback must have run first, since
     * mDownloadCallback is read here without a null check.
     */
    public void interceptErrorCallback(DownloadInfo downloadInfo) {
        DownloadCallback downloadCallback = mDownloadCallback.get();
        if (downloadCallback == null) {
            return;
        }

        downloadInfo.status = 12;
        downloadCallback.onError(downloadInfo);
    }

    public void setDownloadCallback(DownloadCallback downloadCallback) {
        mDownloadCallback = new WeakReference<>(downloadCallback);
    }
}
