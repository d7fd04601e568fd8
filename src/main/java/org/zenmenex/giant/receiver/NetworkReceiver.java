/*
 * Forwards connectivity changes to the DownloadManager. Registered with createFilter's
 * connectivity action, each broadcast asks NetworkState for the current type and passes a mapped
 * code to onNetWorkChange.
 */
package org.zenmenex.giant.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.bilibili.NetworkState;

import org.zenmenex.giant.core.DownloadManager;

/**
 * Passes a connectivity change to the manager: -1 no network, 0 mobile, 1 Wi-Fi.
 */
public class NetworkReceiver extends BroadcastReceiver {
    private final DownloadManager mDownloadManager;

    public NetworkReceiver(DownloadManager downloadManager) {
        mDownloadManager = downloadManager;
    }

    public static IntentFilter createFilter() {
        return new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Type 1 becomes 1 and type 2 becomes 0. Every other value, including unknown ones,
        // becomes -1.
        int type = NetworkState.getType((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        mDownloadManager.onNetWorkChange(context, type == 1 ? 1 : type == 2 ? 0 : -1);
    }
}
