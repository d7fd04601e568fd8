package com.bilibili;

import android.util.Log;

public class Logger {
    private static final String TAG = "Lua";

    public static void logException(Exception e) {
        Log.w(TAG, e);
    }
}
