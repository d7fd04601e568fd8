/*
 * Callback contract for download events: initialization, progress, status changes and errors, each
 * receiving the download's info.
 */
package org.zenmenex.giant.interfaces;

import org.zenmenex.giant.core.bean.DownloadInfo;

public interface DownloadCallback {

    void onInit(DownloadInfo info);

    void onProgress(DownloadInfo info);

    void onStatusChange(DownloadInfo info);

    void onError(DownloadInfo info);
}
