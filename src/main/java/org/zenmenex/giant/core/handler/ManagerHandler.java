/*
 * Turns a download's status changes into effects on the service: each message carries a
 * DownloadInfo in obj and its new status in what. The handler stamps that status on the info.
 * Then, by status, it updates or cancels the notification, writes a snapshot, reports to the Giant
 * singleton or starts an install. Last, it forwards the info through sendMsg2Client, with -2 for
 * status, -3 for progress and -4 for error. Notifications are touched only when the info has a
 * non-empty title, and reports are sent only when its report flag is set.
 */
package org.zenmenex.giant.core.handler;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.bilibili.tv.R;
import org.zenmenex.giant.config.Giant;
import org.zenmenex.giant.core.DownloadService;
import org.zenmenex.giant.core.bean.DownloadInfo;
import org.zenmenex.giant.core.cache.DownloadSnapShot;
import org.zenmenex.giant.support.android.AndroidHelper;
import org.zenmenex.giant.support.util.NotificationUtils;

public class ManagerHandler extends Handler {
    public static final String TAG = "ManagerHandler";
    private NotificationUtils mNotificationUtils;
    private DownloadService mDownloadService;
    private AndroidHelper mAndroidHelper;

    public ManagerHandler(DownloadService downloadService, AndroidHelper androidHelper) {
        mDownloadService = downloadService;
        mAndroidHelper = androidHelper;
        mNotificationUtils = NotificationUtils.getInstance();
    }

    @Override
    public void handleMessage(Message msg) {
        int msgId = msg.what;
        // obj must be a non-null DownloadInfo. status is overwritten before the switch so
        // snapshots, notifications and the client all see the new value, and an unknown id still
        // changes status but triggers nothing else.
        DownloadInfo downloadInfo = (DownloadInfo) msg.obj;
        downloadInfo.status = msgId;

        switch (msgId) {
            // Status 1 cancels the notification and forwards the change; it writes no snapshot.
            case 1:
                mNotificationUtils.cancel(mDownloadService, downloadInfo);
                mDownloadService.sendMsg2Client(-2, downloadInfo);
                break;
            case 2:
                if (!TextUtils.isEmpty(downloadInfo.title)) {
                    mNotificationUtils.notifyStatusWithIntent(mDownloadService, downloadInfo,
                            mDownloadService.getString(R.string.giant_download_waiting),
                            mNotificationUtils.getIntent(downloadInfo, mDownloadService));
                }
                mDownloadService.sendMsg2Client(-2, downloadInfo);
                break;
            case 3:
                //Write to a snapshot.
                DownloadSnapShot.write(downloadInfo);
                if (!TextUtils.isEmpty(downloadInfo.title)) {
                    mNotificationUtils.notifyIndeterminateProgress(mDownloadService, downloadInfo,
                            mDownloadService.getString(R.string.giant_download_preparing));
                }
                // A download with neither bytes written nor a percent above zero is reported as a
                // start, and any other as a continuation; e.g. currentLength 0 with percent 0
                // gives reportStart, while currentLength 4096 with percent 0 gives reportContinue.
                if (downloadInfo.report) {
                    if (downloadInfo.currentLength <= 0 && downloadInfo.percent <= 0) {
                        Giant.getInstance().reportStart(downloadInfo);
                    } else {
                        Giant.getInstance().reportContinue(downloadInfo);
                    }
                }
                mDownloadService.sendMsg2Client(-2, downloadInfo);
                break;
            // Progress goes out as -3 and writes no snapshot; snapshots are written only for
            // statuses 3, 6 and 12.
            case 4:
                if (!TextUtils.isEmpty(downloadInfo.title)) {
                    mNotificationUtils.notifyProgress(mDownloadService, downloadInfo);
                }
                mDownloadService.sendMsg2Client(-3, downloadInfo);
                break;
            case 5:
                if (!TextUtils.isEmpty(downloadInfo.title)) {
                    mNotificationUtils.notifyIndeterminateProgress(mDownloadService, downloadInfo,
                            mDownloadService.getString(R.string.giant_download_pausing));
                }
                mDownloadService.sendMsg2Client(-2, downloadInfo);
                break;
            case 6:
                //Write to a snapshot.
                DownloadSnapShot.write(downloadInfo);
                if (!TextUtils.isEmpty(downloadInfo.title)) {
                    mNotificationUtils.notifyStatusWithIntent(mDownloadService, downloadInfo,
                            mDownloadService.getString(R.string.giant_download_paused),
                            mNotificationUtils.getIntent(downloadInfo, mDownloadService));
                }
                if (downloadInfo.report) {
                    Giant.getInstance().reportPause(downloadInfo);
                }
                mDownloadService.sendMsg2Client(-2, downloadInfo);
                break;
            case 9:
                // With autoInstall set, the install is queued before the finish notification, and
                // that notification is shown only when getInstallIntent returns a non-null
                // PendingIntent.
                if (downloadInfo.autoInstall) {
                    install(downloadInfo);
                }
                if (!TextUtils.isEmpty(downloadInfo.title)) {
                    PendingIntent pendingIntent = mNotificationUtils.getInstallIntent(mDownloadService, downloadInfo);
                    if (pendingIntent != null) {
                        mNotificationUtils.notifyStatusWithPendingIntent(mDownloadService, downloadInfo,
                                mDownloadService.getString(R.string.giant_download_finish), pendingIntent);
                    }
                }

                if (downloadInfo.report) {
                    Giant.getInstance().reportSuccess(downloadInfo);
                }
                mDownloadService.sendMsg2Client(-2, downloadInfo);
                break;
            // Status 12 is the only case forwarded as -4, the id ClientHandler routes to onError.
            case 12:
                //Write to a snapshot.
                DownloadSnapShot.write(downloadInfo);
                if (!TextUtils.isEmpty(downloadInfo.title)) {
                    mNotificationUtils.notifyError(mDownloadService, downloadInfo);
                }
                if (downloadInfo.report) {
                    Giant.getInstance().reportError(downloadInfo);
                }
                mDownloadService.sendMsg2Client(-4, downloadInfo);
                break;
            case 200:
                if (downloadInfo.report) {
                    Giant.getInstance().reportInstalling(downloadInfo);
                }
                mDownloadService.sendMsg2Client(-2, downloadInfo);
                break;
            case 201:
                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launcher entry; then no open notification is shown, though the report and the
                // client message still go out.
                Intent intent = mAndroidHelper.getAndroidPackageManager().getLaunchIntentForPackage(downloadInfo.apkName);
                if (!TextUtils.isEmpty(downloadInfo.title) && intent != null) {
                    // FLAG_IMMUTABLE stops the receiver from altering the launch intent, and newer
                    // Android versions require an explicit mutability flag. Request code 0 with
                    // FLAG_UPDATE_CURRENT reuses any matching earlier PendingIntent and updates
                    // its extras.
                    mNotificationUtils.notifyStatusWithPendingIntent(mDownloadService, downloadInfo,
                            mDownloadService.getString(R.string.giant_download_click_open),
                            PendingIntent.getActivity(mDownloadService, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                }
                if (downloadInfo.report) {
                    Giant.getInstance().reportInstalled(downloadInfo);
                }
                mDownloadService.sendMsg2Client(-2, downloadInfo);
                break;
            default:
                break;
        }
    }

    /**
     * Only downloads of type 2 are handed to the APK installer; for any other type this does
     * nothing.
     */
    public void install(DownloadInfo downloadInfo) {
        if (downloadInfo.type == 2) {
            mAndroidHelper.getApkInstaller().addInstall(mDownloadService, downloadInfo);
        }
    }
}
