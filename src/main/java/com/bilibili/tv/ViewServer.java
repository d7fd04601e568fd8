/*
 * A process-wide registry of live activities, keyed per instance, plus the one marked focused;
 * every method is synchronized, so calls from any thread see one state.
 */
package com.bilibili.tv;

import android.app.Activity;
import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the windows of the app's activities, by name, and which of them has the focus.
 */
public class ViewServer {
    private static ViewServer sServer;

    private final Map<String, Activity> mWindows = new LinkedHashMap<String, Activity>();
    private Activity mFocusedWindow;

    public static synchronized ViewServer get(Context context) {
        // The context is not used; the single instance is made on the first call.
        if (sServer == null)
            sServer = new ViewServer();
        return sServer;
    }

    public synchronized void addWindow(Activity activity) {
        // The class name plus the identity hash keeps two instances of one class apart.
        mWindows.put(activity.getClass().getName() + "@" + System.identityHashCode(activity), activity);
    }

    public synchronized void removeWindow(Activity activity) {
        mWindows.values().remove(activity);
        // The focus is cleared too, so a removed activity is not kept as focused.
        if (mFocusedWindow == activity)
            mFocusedWindow = null;
    }

    public synchronized void setFocusedWindow(Activity activity) {
        mFocusedWindow = activity;
    }

    public synchronized Activity getFocusedWindow() {
        return mFocusedWindow;
    }
}
