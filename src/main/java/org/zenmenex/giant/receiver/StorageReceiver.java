package org.zenmenex.giant.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.zenmenex.giant.core.DownloadManager;

/**
 * Passes a storage change to the manager: 1 pauses the downloads when the storage goes away, 2
 * adds them again when it is mounted.
 */
public class StorageReceiver extends BroadcastReceiver {
    private final DownloadManager mDownloadManager;

    public StorageReceiver(DownloadManager downloadManager) {
        mDownloadManager = downloadManager;
    }

    public static IntentFilter createFilter() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addDataScheme("file");
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mDownloadManager.onStorageChange(Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction()) ? 2 : 1);
    }
}
