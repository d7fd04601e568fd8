package com.bilibili;

import android.os.AsyncTask;

/** Runs tasks on the shared pool, so they run side by side. */
public class TaskRunner {
    @SuppressWarnings("unchecked")
    public static void execute(AsyncTask task, Object[] params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
