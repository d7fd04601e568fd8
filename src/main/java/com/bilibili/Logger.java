/*
 * Forwards log calls: exceptions go to Android's log as warnings under one fixed tag, and all
 * other calls go to DebugLog at the matching level with the caller's tag.
 */
package com.bilibili;

import android.util.Log;

import tv.danmaku.android.util.DebugLog;

public class Logger {
    /**
     * Used only by logException; the other methods take the caller's tag.
     */
    private static final String TAG = "Lua";

    public static void logException(Exception e) {
        Log.w(TAG, e);
    }

    public static void log(String tag, String message) {
        DebugLog.v(tag, message);
    }

    public static void debug(String tag, String message) {
        DebugLog.d(tag, message);
    }

    public static void info(String tag, String message) {
        DebugLog.i(tag, message);
    }

    public static void error(String tag, String message, Throwable e) {
        DebugLog.e(tag, message, e);
    }
}
