/*
 * Base for tasks run through Callable: call marks the task as started, then runs runTask unless a
 * stop was already requested, in which case it returns null. isStop reports true for a set stop
 * flag or an interrupted current thread.
 */
package org.zenmenex.giant.core.task;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.zenmenex.giant.support.util.GiantUtils;

public abstract class ITask<T> implements Callable, Stoppable {
    public AtomicBoolean mStart = new AtomicBoolean(false);
    public AtomicBoolean mStop = new AtomicBoolean(false);

    @Override
    public T call() throws Exception {
        // This flag is set before the stop check, so subclasses can tell a task that was called
        // from one that never ran.
        mStart.set(true);
        return mStop.get() ? null : runTask();
    }

    public void deleteFile(String path) {
        GiantUtils.deleteFileBySync(path);
    }

    public abstract T runTask() throws Exception;

    public abstract String getFlag();

    @Override
    public boolean isStop() {
        return mStop.get() || Thread.currentThread().isInterrupted();
    }

    @Override
    public void stop() {
        mStop.set(true);
    }
}
