/*
 * Launches the system installer for downloaded apks and remembers which download each pending
 * install belongs to, keyed by package name. The package-added broadcast uses that key to find and
 * remove the request.
 */
package org.zenmenex.giant.support.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.zenmenex.giant.core.bean.DownloadInfo;
import org.zenmenex.giant.support.util.GiantLog;

public class ApkInstaller {

    /**
     * Pending installs by apk package name; entries leave only through removeInstallRequest.
     */
    private Map<String, DownloadInfo> mInstallList = new HashMap<>();

    public void addInstall(final Context context, final DownloadInfo info) {
        if (info != null && info.name != null) {
            // The first request for a package name is kept and a later one does not replace it,
            // yet the installer still opens for the later one.
            if (info.apkName != null && mInstallList.get(info.apkName) == null) {
                mInstallList.put(info.apkName, info);
            }
            installAPK(context, info);
        }
    }

    public void installAPK(final Context context, DownloadInfo info) {
        Intent install = defaultInstallIntent(context, info);
        if (install != null) {
            context.startActivity(install);
        }
    }

    public boolean isInstallerListEmpty() {
        return mInstallList.isEmpty();
    }

    public DownloadInfo getInstallInfo(String packageName) {
        return mInstallList.get(packageName);
    }

    public void removeInstallRequest(String packageName) {
        DownloadInfo remove = mInstallList.remove(packageName);
        if (remove != null) {
            if (GiantLog.DEBUG) {
                GiantLog.i("ApkInstaller", "remove install task , " + packageName);
            }
        }
    }

    /**
     * Returns null when the file is missing or unreadable, or when building the intent throws, so
     * callers must check for null.
     */
    public static Intent defaultInstallIntent(Context context, DownloadInfo downloadInfo) {
        File file = new File(downloadInfo.path);
        Intent install = null;
        if (file.exists() && file.canRead()) {
            install = new Intent(Intent.ACTION_VIEW);
            try {
                if (Build.VERSION.SDK_INT >= 24) {
                    Uri contentUri = FileProvider.getUriForFile(context,
                            context.getPackageName() + ".fileprovider", file);
                    install.setDataAndType(contentUri, "application/vnd.android.package-archive");
                    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    install.setDataAndType(Uri.fromFile(new File(downloadInfo.path)), "application/vnd.android.package-archive");
                    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
            } catch (Exception e) {
                install = null;
            }
        }

        return install;
    }
}
