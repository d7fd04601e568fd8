/*
 * Base for initialize tasks that reconcile a saved snapshot with a requested download:
 * processWithLogState picks the state by whether a snapshot exists and keeps it for
 * getLogFileState. isStop is always false, so a running task ignores stop.
 */
package org.zenmenex.giant.core.task.init;

import org.zenmenex.giant.core.bean.DownloadInfo;
import org.zenmenex.giant.core.task.ITask;

public abstract class AbsInitializeTask extends ITask<Void> {
    private LogFileState mLogFileState;

    protected final DownloadInfo processWithLogState(DownloadInfo log, DownloadInfo input) {
        if (log != null) {
            mLogFileState = new LogFileExistSate();
        } else {
            mLogFileState = new LogUnExistFileState();
        }
        return mLogFileState.process(log, input);
    }

    public LogFileState getLogFileState() {
        return mLogFileState;
    }

    @Override
    public boolean isStop() {
        return false;
    }
}
