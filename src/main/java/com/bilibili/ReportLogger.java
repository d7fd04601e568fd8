/*
 * Writes a warning, together with its exception, to the Android log under one fixed tag.
 */
package com.bilibili;

import android.util.Log;

public class ReportLogger {
    private static final String TAG = "InfoEyeReport";

    public static void log(String message, Exception e) {
        Log.w(TAG, message, e);
    }
}
