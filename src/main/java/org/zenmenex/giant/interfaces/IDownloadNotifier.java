/*
 * Notifier contract with one method per stage of a download, from check and start through merge,
 * install and finish to error, each given the download's info.
 */
package org.zenmenex.giant.interfaces;

import org.zenmenex.giant.core.bean.DownloadInfo;

public interface IDownloadNotifier {

    void noticeCheck(DownloadInfo info);

    void noticeStart(DownloadInfo info);

    void noticeWaiting(DownloadInfo info);

    void noticePrepare(DownloadInfo info);

    void noticeProgressing(DownloadInfo info);

    void noticePausing(DownloadInfo info);

    void noticePaused(DownloadInfo info);

    void noticeMerge(DownloadInfo info);

    void noticeInstall(DownloadInfo info);

    void noticeFinish(DownloadInfo info);

    void noticeError(DownloadInfo info);

    void noticeError(DownloadInfo info, int errorCode);
}
