/*
 * A callback interface that receives the download request once the download completes.
 */
package com.bilibili;

import com.bilibili.lib.downloader.DownloadRequest;

public interface CompleteListener {
    void onComplete(DownloadRequest request);
}
