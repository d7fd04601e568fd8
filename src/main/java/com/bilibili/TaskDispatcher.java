package com.bilibili;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.SparseArray;

/**
 * One worker thread per id, each running its tasks one after another in posting order.
 */
public class TaskDispatcher {
    private static final SparseArray<Handler> sHandlers = new SparseArray<>();

    public static synchronized Handler getHandler(int id) {
        Handler handler = sHandlers.get(id);
        if (handler == null) {
            HandlerThread thread = new HandlerThread("TaskDispatcher-" + id);
            thread.start();
            handler = new Handler(thread.getLooper());
            sHandlers.put(id, handler);
        }
        return handler;
    }

    public static void postTask(int id, Runnable task) {
        getHandler(id).post(task);
    }
}
