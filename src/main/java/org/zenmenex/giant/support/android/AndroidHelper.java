/*
 * Keeps the platform services and the ApkInstaller that other download code needs together in one
 * object. Each reference is set through a setter and read through a getter. Nothing is created
 * here, so a getter returns null until its setter has been called, and a later setter call
 * replaces the earlier value.
 */
package org.zenmenex.giant.support.android;

import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

public class AndroidHelper {
    private PackageManager mPackageManager;
    private ConnectivityManager mConnectivityManager;
    private ApkInstaller mApkInstaller;
    private PowerManager mPowerManager;
    private WifiManager mWifiManager;

    public void setPowerManager(PowerManager powerManager) {
        this.mPowerManager = powerManager;
    }

    public void setWifiManager(WifiManager wifiManager) {
        this.mWifiManager = wifiManager;
    }

    public void setPackageManager(PackageManager packageManager) {
        this.mPackageManager = packageManager;
    }

    public void setConnectivityManager(ConnectivityManager connectivityManager) {
        this.mConnectivityManager = connectivityManager;
    }

    public void setApkInstaller(ApkInstaller apkInstaller) {
        this.mApkInstaller = apkInstaller;
    }

    public ApkInstaller getApkInstaller() {
        return mApkInstaller;
    }

    public PowerManager getAndroidPowerManager() {
        return mPowerManager;
    }

    public WifiManager getAndroidWifiManager() {
        return mWifiManager;
    }

    public ConnectivityManager getAndroidConnectivityManager() {
        return mConnectivityManager;
    }

    public PackageManager getAndroidPackageManager() {
        return mPackageManager;
    }
}
