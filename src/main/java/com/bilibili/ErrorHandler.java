/*
 * Handles a download request and reports failure by throwing a DownloadError.
 */
package com.bilibili;

import com.bilibili.lib.downloader.DownloadRequest;
import com.bilibili.lib.downloader.core.DownloadError;

public interface ErrorHandler {
    void handle(DownloadRequest request) throws DownloadError;
}
