package com.bilibili;

import android.os.AsyncTask;

/**
 * Runs an AsyncTask on the shared thread pool.
 */
public class AsyncTasks {
    public static AsyncTask<Object, Object, Object> executeParallel(AsyncTask<Object, Object, Object> task) {
        return task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
