/*
 * Runs one whole download on the calling thread by passing itself and a notifier to a
 * DownloaderHelper, holding the helper's wake and Wi-Fi locks meanwhile. Exceptions from the
 * helper are printed and swallowed, so runTask returns null on every path, and an interrupt is
 * asserted again on the thread. stop sets the inherited flag and forwards to the helper only once
 * call has started, while cancel forwards whenever a helper exists.
 */
package org.zenmenex.giant.core.task.download;

import android.net.wifi.WifiManager;
import android.os.PowerManager;

import org.zenmenex.giant.core.bean.DownloadInfo;
import org.zenmenex.giant.core.downloader.DownloaderHelper;
import org.zenmenex.giant.core.error.DownloaderException;
import org.zenmenex.giant.core.task.Cancelable;
import org.zenmenex.giant.core.task.ITask;
import org.zenmenex.giant.interfaces.IDownloadNotifier;
import org.zenmenex.giant.support.util.GiantLog;

public class DownloadTask extends ITask<Void> implements Cancelable {
    private static final String TAG = "DownloadTask";

    private final IDownloadNotifier mNotifier;
    private final DownloaderHelper mDownloaderHelper;

    public interface ICommonConnect {
        void progressing(long finished, boolean connected);
    }

    public DownloadTask(IDownloadNotifier notifier, DownloaderHelper downloaderHelper) {
        mNotifier = notifier;
        mDownloaderHelper = downloaderHelper;
    }

    public DownloadInfo getDownloadInfo() {
        return mDownloaderHelper.getDownloadInfo();
    }

    @Override
    public Void runTask() throws Exception {
        GiantLog.i(TAG, "start download task...");
        // Both locks come from the helper and are released in the finally block once start returns
        // or throws.
        PowerManager.WakeLock wakeLock = mDownloaderHelper.wakeLock();
        WifiManager.WifiLock wifiLock = mDownloaderHelper.wifiLock();
        Exception exception = null;
        try {
            mDownloaderHelper.start(this, mNotifier);
        } catch (InterruptedException e) {
            exception = e;
            // The interrupt flag is set again so code further up the stack can still see that the
            // download was paused.
            Thread.currentThread().interrupt();
            GiantLog.i(TAG, "thread interrupt, download is paused by exception");
        } catch (DownloaderException e) {
            exception = e;
        } catch (Exception e) {
            exception = e;
        } finally {
            if (exception != null) {
                exception.printStackTrace();
            }
            wakeLock.release();
            wifiLock.release();
        }
        return null;
    }

    @Override
    public String getFlag() {
        return "c";
    }


    @Override
    public void stop() {
        super.stop();
        // Before call has run, the helper has no download to halt, and the set flag alone makes
        // call return null.
        if (mStart.get() && mDownloaderHelper != null) {
            mDownloaderHelper.stop();
        }
    }

    @Override
    public void cancel() {
        if (mDownloaderHelper != null) {
            mDownloaderHelper.cancel();
        }
    }
}
