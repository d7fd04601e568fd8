/*
 * Builds and posts download notifications through a process-wide singleton. Each download maps to
 * a notification id derived from its name, so the progress, error and status notices for one
 * download replace each other. Progress notices reuse a cached builder per id, so repeated updates
 * change only text and progress. cancel and removeUseless drop that cache entry, while error and
 * status notices build fresh builders.
 */
package org.zenmenex.giant.support.util;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.Formatter;
import android.util.SparseArray;

import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.app.NotificationCompat;

import com.bilibili.tv.R;
import org.zenmenex.giant.core.bean.DownloadInfo;
import org.zenmenex.giant.core.error.DownloadError;
import org.zenmenex.giant.support.android.ApkInstaller;

public class NotificationUtils {
    public static final String TAG = "NotificationUtils";
    /**
     * Base for all ids; it is the class's identity hash, so ids need not stay the same across
     * process runs.
     */
    public static final int NOTIFICATION_ID_PREFIX = NotificationUtils.class.hashCode();
    /**
     * Fixed id for the no-network notice, kept apart from per-download ids unless a name hash
     * happens to collide with it.
     */
    public static final int NO_NETWORK_ID = 100;
    /**
     * Cached progress builders keyed by notification id; a builder's title and content intent come
     * from the first call for that id.
     */
    private SparseArray<NotificationCompat.Builder> mProgressNotifications = new SparseArray<>();

    /**
     * The holder class is initialized on the first call, giving lazy singleton creation through
     * class loading.
     */
    public static NotificationUtils getInstance() {
        return InstanceHolder.instance;
    }

    private NotificationUtils() {
    }

    /**
     * Always returns null, so getBroadcastIntent receives null and the notifications built from it
     * get no content intent.
     */
    public Intent getIntent(DownloadInfo info, Context context) {
        return null;
    }

    public PendingIntent getBroadcastIntent(Context context, Intent intent) {
        PendingIntent broadcast = null;
        if (intent != null && context != null) {
            // The action and extra key equal NotificationReceiver's constants; the wrapped intent
            // travels as an extra.
            Intent openIntent = new Intent("NotificationReceiver.ACTION.OPEN_NOTIFICATION");
            openIntent.putExtra("NotificationReceiver:intent", intent);
            // The request code is the current millis truncated to int, so calls in different
            // milliseconds create separate PendingIntents; FLAG_UPDATE_CURRENT matters only on a
            // same-millisecond match.
            broadcast = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(), openIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        return broadcast;
    }

    public PendingIntent getInstallIntent(Context context, DownloadInfo downloadInfo) {
        PendingIntent pendingIntent = null;
        Intent intent = ApkInstaller.defaultInstallIntent(context, downloadInfo);
        if (intent != null) {
            // Request code 0 each time, so installs whose intents compare equal share one
            // PendingIntent; returns null when no install intent could be built.
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        }
        return pendingIntent;
    }

    private NotificationCompat.Builder getProgressBuilder(Context context, DownloadInfo info, int notifyId) {
        NotificationCompat.Builder progressBuilder = this.mProgressNotifications.get(notifyId, null);
        // Created once per id; later calls return the cached builder and ignore a changed name.
        if (progressBuilder == null) {
            progressBuilder = new NotificationCompat.Builder(context)
                    .setContentTitle(info.name)
                    .setContentIntent(getBroadcastIntent(context, getIntent(info, context)))
                    .setSmallIcon(R.drawable.ic_notify_msg);
            this.mProgressNotifications.put(notifyId, progressBuilder);
        }
        return progressBuilder;
    }

    public NotificationCompat.Builder getNotificationBuilder(Context context, DownloadInfo info, String msg) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setContentTitle(info.name)
                .setContentText(msg)
                .setAutoCancel(true)
                .setTicker(msg)
                .setSmallIcon(R.drawable.ic_notify_msg);
        return builder;
    }

    public void notifyStatusWithPendingIntent(Context context, DownloadInfo info, String msg, PendingIntent intent) {
        Notification notification = getNotificationBuilder(context, info, msg).setContentIntent(intent).build();
        NotificationManagerCompat.from(context).notify(getNotificationId(info), notification);
    }

    public void notifyStatusWithIntent(Context context, DownloadInfo info, String msg, Intent intent) {
        Notification notification = getNotificationBuilder(context, info, msg).setContentIntent(getBroadcastIntent(context, intent)).build();
        NotificationManagerCompat.from(context).notify(getNotificationId(info), notification);
    }

    public void notifyIndeterminateProgress(Context context, DownloadInfo info, String msg) {
        int notifyId = getNotificationId(info);
        NotificationCompat.Builder progressBuilder = getProgressBuilder(context, info, notifyId);
        // Max and progress of 0 with indeterminate set give a moving bar, and ongoing keeps the
        // user from swiping it away.
        progressBuilder.setContentText(msg)
                .setOngoing(true)
                .setProgress(0, 0, true);
        Notification notification = progressBuilder.build();
        NotificationManagerCompat.from(context).notify(notifyId, notification);
    }

    public void notifyProgress(Context context, DownloadInfo info) {
        if (context != null && info != null && info.apkName != null) {
            int notifyId = getNotificationId(info);
            NotificationCompat.Builder progressBuilder = getProgressBuilder(context, info, notifyId);
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            // info.percent is drawn against a max of 100, and info.speed is formatted as a byte
            // size with /s appended.
            progressBuilder.setContentText(context.getText(R.string.giant_download_progress))
                    .setProgress(100, info.percent, false)
                    .setContentInfo(Formatter.formatFileSize(context, info.speed) + "/s");

            Notification notification = progressBuilder.build();
            // FLAG_NO_CLEAR keeps the progress notice from being removed by clear-all.
            notification.flags = notification.flags | Notification.FLAG_NO_CLEAR;
            notificationManager.notify(notifyId, notification);
        }
    }

    public void notifyError(Context context, DownloadInfo info) {
        if (info != null && info.apkName != null) {
            // Both calls leave a download with status 4 untouched; for any other status, the
            // cached builder is dropped and its notice cancelled before the error notice reuses
            // the same id.
            removeUseless(info);
            cancel(context, info);
            String errorMsg = info.errorMsg;
            if (errorMsg == null) {
                errorMsg = DownloadError.getErrorMsg(context, info.errorCode);
            }
            // For example, errorCode 8004 with message m gives "8004 / m".
            String msg = info.errorCode + " / " + errorMsg;

            int notifyId = getNotificationId(info);
            Notification notification = new NotificationCompat.Builder(context)
                    .setContentTitle(info.name)
                    .setContentText(msg)
                    .setAutoCancel(true)
                    .setTicker(msg)
                    .setSmallIcon(R.drawable.ic_notify_msg)
                    .setContentIntent(getBroadcastIntent(context, getIntent(info, context)))
                    .build();
            NotificationManagerCompat.from(context).notify(notifyId, notification);
        }
    }

    public void notifyNoNetWork(Context context) {
        // Removes every notice of the app but leaves the builder cache, so later progress updates
        // reuse the cached builders.
        cancelAll(context);
        Notification notification = new NotificationCompat.Builder(context)
                .setTicker(context.getText(R.string.giant_download_disconnect_network))
                .setContentTitle(context.getString(R.string.giant_service_download))
                .setContentText(context.getText(R.string.giant_download_disconnect_network))
                .setSmallIcon(R.drawable.ic_notify_msg)
                .setAutoCancel(true)
                .build();
        NotificationManagerCompat.from(context).notify(NO_NETWORK_ID, notification);
    }

    public void removeUseless(DownloadInfo downloadInfo) {
        // Same status-4 exception as cancel, without cancelling the posted notice.
        if (downloadInfo.status != 4) {
            int notifyId = getNotificationId(downloadInfo);
            this.mProgressNotifications.remove(notifyId);
        }
    }

    public void cancelAll(Context context) {
        NotificationManagerCompat.from(context).cancelAll();
    }

    public void cancel(Context context, DownloadInfo info) {
        if (info != null && info.status != 4) {
            int notifyId = getNotificationId(info);
            mProgressNotifications.remove(notifyId);
            cancel(context, notifyId);
        }
    }

    public void cancel(Context context, int notifyId) {
        NotificationManagerCompat.from(context).cancel(notifyId);
    }

    private int getNotificationId(DownloadInfo info) {
        // The name hash is added to the prefix with int wrap-around; a null info or name falls
        // back to the bare prefix, so all nameless downloads share one id.
        return info != null && info.name != null ? NOTIFICATION_ID_PREFIX + info.name.hashCode() : NOTIFICATION_ID_PREFIX;
    }

    static class InstanceHolder {
        private static final NotificationUtils instance = new NotificationUtils();

        private InstanceHolder() {
        }
    }
}
