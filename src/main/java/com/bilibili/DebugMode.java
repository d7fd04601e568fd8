package com.bilibili;

import android.content.Context;
import android.preference.PreferenceManager;

/** The debug mode switch, kept in the preferences. */
public class DebugMode {
    private static final String KEY = "debug_mode";

    public static void setEnabled(Context context, boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY, enabled).apply();
    }
}
