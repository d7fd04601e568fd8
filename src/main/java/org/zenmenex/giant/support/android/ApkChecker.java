/*
 * Checks a downloaded apk against the identity the request asked for. When no package name,
 * version or signature was requested, the file passes without being read. Otherwise the archive at
 * info.path is parsed, and info.errorCode is set for the first mismatch found.
 */
package org.zenmenex.giant.support.android;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import org.zenmenex.giant.core.bean.DownloadInfo;
import org.zenmenex.giant.support.util.GiantUtils;

public class ApkChecker {

    public static boolean check(DownloadInfo info, PackageManager androidPackageManager) {
        boolean isLegal = false;
        if (TextUtils.isEmpty(info.apkName)
                && info.apkVersion == 0
                && TextUtils.isEmpty(info.apkSign)) {
            isLegal = true;
        } else {
            PackageInfo packageInfo;
            String signatureStr = null;
            // Signatures are requested and parsed only when a signature is expected; otherwise
            // signatureStr stays null and the signature check is skipped.
            if (!TextUtils.isEmpty(info.apkSign)) {
                packageInfo = androidPackageManager.getPackageArchiveInfo(info.path, PackageManager.GET_SIGNATURES);
                signatureStr = GiantUtils.parseApkSignature(packageInfo);
            } else {
                packageInfo = androidPackageManager.getPackageArchiveInfo(info.path, 0);
            }

            // Checks run in order and stop at the first failure: unreadable archive, package name,
            // version code, then case-insensitive signature. Empty or zero expectations are
            // skipped.
            if (packageInfo == null) {
                info.errorCode = 8004;
            } else if (!TextUtils.isEmpty(info.apkName)
                    && !TextUtils.equals(info.apkName, packageInfo.packageName)) {
                // check package name
                info.errorCode = 8005;
            } else if (info.apkVersion != 0 && info.apkVersion != packageInfo.versionCode) {
                // check apk version
                info.errorCode = 8006;
            } else if (signatureStr != null && !info.apkSign.equalsIgnoreCase(signatureStr)) {
                // check apk signature
                info.errorCode = 8007;
            } else {
                isLegal = true;
            }
        }
        return isLegal;
    }
}
