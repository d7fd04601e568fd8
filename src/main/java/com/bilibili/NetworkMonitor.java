/*
 * A singleton that reads the active network from ConnectivityManager, through the application
 * context stored by init, and maps it to a small code; isWifi checks for code 1.
 */
package com.bilibili;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The network type: 1 Wi-Fi, 2 mobile, 3 none, 5 Ethernet.
 */
public class NetworkMonitor {
    private static final NetworkMonitor sInstance = new NetworkMonitor();
    private Context mContext;

    public static NetworkMonitor getInstance() {
        return sInstance;
    }

    /**
     * Until this runs, getNetworkType returns 3 (none), because no context is held.
     */
    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public int getNetworkType() {
        ConnectivityManager manager = mContext == null ? null
                : (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // No active network, or one that is not connected yet, counts as none.
        if (info == null || !info.isConnected()) {
            return 3;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return 1;
            case ConnectivityManager.TYPE_ETHERNET:
                return 5;
            // Mobile and every other type not listed above give 2.
            default:
                return 2;
        }
    }

    public boolean isWifi() {
        return getNetworkType() == 1;
    }
}
