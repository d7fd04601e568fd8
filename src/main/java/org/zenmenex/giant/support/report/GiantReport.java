/*
 * Reporting hooks a subclass implements to record download events: start, pause, continue,
 * success, error, installing, installed and open, each given the download's info.
 */
package org.zenmenex.giant.support.report;

import org.zenmenex.giant.core.bean.DownloadInfo;

public abstract class GiantReport {

    public abstract void reportSuccess(DownloadInfo info);

    public abstract void reportError(DownloadInfo info);

    public abstract void reportStart(DownloadInfo info);

    public abstract void reportPause(DownloadInfo info);

    public abstract void reportContinue(DownloadInfo info);

    public abstract void reportInstalling(DownloadInfo info);

    public abstract void reportInstalled(DownloadInfo info);

    public abstract void reportOpen(DownloadInfo info);
}
