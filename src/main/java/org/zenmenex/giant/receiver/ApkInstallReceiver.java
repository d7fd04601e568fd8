/*
 * Reacts to package broadcasts for downloaded apks. When a package is added and the ApkInstaller
 * holds a pending request under that package name, it drops the request, reports the install
 * through the notifier and deletes the download's files in the background. A removal broadcast is
 * answered with an install notice that carries only the package name.
 */
package org.zenmenex.giant.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;

import org.zenmenex.giant.core.bean.DownloadInfo;
import org.zenmenex.giant.interfaces.IDownloadNotifier;
import org.zenmenex.giant.support.android.ApkInstaller;
import org.zenmenex.giant.support.util.GiantUtils;

public class ApkInstallReceiver extends BroadcastReceiver {

    private ApkInstaller mApkInstaller;
    private IDownloadNotifier mNotifier;

    public ApkInstallReceiver(ApkInstaller apkInstaller, IDownloadNotifier dispatcher) {
        this.mApkInstaller = apkInstaller;
        this.mNotifier = dispatcher;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        // Package broadcasts carry a package: URI, so the scheme-specific part is the package
        // name.
        String schemeSpecificPart = data.getSchemeSpecificPart();
        if (TextUtils.equals(Intent.ACTION_PACKAGE_ADDED, intent.getAction())) {
            DownloadInfo downloadInfo = mApkInstaller.getInstallInfo(schemeSpecificPart);
            // Packages installed by other means have no pending request and are ignored.
            if (downloadInfo != null) {
                mApkInstaller.removeInstallRequest(schemeSpecificPart);
                mNotifier.noticeInstall(downloadInfo);
                GiantUtils.deleteAllFilesByAsync(downloadInfo);
            }
        } else if (TextUtils.equals(Intent.ACTION_PACKAGE_REMOVED, intent.getAction())) {
            DownloadInfo downloadInfo = new DownloadInfo();
            downloadInfo.apkName = schemeSpecificPart;
            mNotifier.noticeInstall(downloadInfo);
        }
    }

    /**
     * Only the added action is registered here, so the removal branch never fires through this
     * filter; the data scheme is required because package broadcasts would not match a filter
     * without it.
     */
    public static IntentFilter createFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.setPriority(999);
        intentFilter.addDataScheme("package");
        return intentFilter;
    }
}
