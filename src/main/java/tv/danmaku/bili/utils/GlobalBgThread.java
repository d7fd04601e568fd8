/*
 * Runs delayed tasks on one background HandlerThread that the first postDelayed call starts and
 * that is then kept; tasks run one after another on it.
 */
package tv.danmaku.bili.utils;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One background thread shared by the app's delayed chores.
 */
public class GlobalBgThread {
    private static Handler sHandler;

    /**
     * Synchronized so concurrent first calls start only one thread.
     */
    private static synchronized Handler getHandler() {
        if (sHandler == null) {
            HandlerThread thread = new HandlerThread("GlobalBgThread");
            thread.start();
            sHandler = new Handler(thread.getLooper());
        }
        return sHandler;
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        getHandler().postDelayed(runnable, delayMillis);
    }
}
