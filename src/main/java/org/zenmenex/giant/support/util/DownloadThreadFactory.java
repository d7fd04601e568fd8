/*
 * Thread factory giving download threads readable names, non-daemon status and normal priority.
 * Threads go into the security manager's thread group when one is installed, else into the
 * creating thread's group.
 */
package org.zenmenex.giant.support.util;

import android.support.annotation.NonNull;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadThreadFactory implements ThreadFactory {
    private static final AtomicInteger mPoolNumber = new AtomicInteger(1);
    private final ThreadGroup mThreadGroup;
    private final AtomicInteger mThreadNumber = new AtomicInteger(1);
    private final String mNamePrefix;

    public DownloadThreadFactory(String prefix) {
        SecurityManager securityManager = System.getSecurityManager();
        this.mThreadGroup = securityManager != null ? securityManager.getThreadGroup() : Thread.currentThread().getThreadGroup();
        // Each factory takes the next pool number, so the prefix "dl" on the first factory yields
        // threads named pool-1-thread-dl1, pool-1-thread-dl2 and so on.
        this.mNamePrefix = "pool-" + mPoolNumber.getAndIncrement() + "-thread-" + prefix;
    }

    @Override
    public Thread newThread(@NonNull Runnable r) {
        Thread thread = new Thread(this.mThreadGroup, r, this.mNamePrefix + this.mThreadNumber.getAndIncrement(), 0L);
        if (thread.isDaemon()) {
            thread.setDaemon(false);
        }

        if (thread.getPriority() != 5) {
            thread.setPriority(5);
        }

        return thread;
    }
}
