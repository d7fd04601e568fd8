package com.bilibili;

import android.content.SharedPreferences;

import com.bilibili.tv.BiliTVApplication;

/** When the home last ran: the time since then is reported as it starts. */
public class RunRecorder {
    private static final String PREFS = "run_recorder";
    private static final String KEY_LAST_RUN = "last_run";
    private static final RunRecorder INSTANCE = new RunRecorder();
    private long mStart;

    public static RunRecorder getInstance() {
        return INSTANCE;
    }

    public void markStart() {
        mStart = System.currentTimeMillis();
    }

    /** Milliseconds from the last recorded run to this start, or 0 for the first run. */
    public long getLastRunInterval() {
        long last = prefs().getLong(KEY_LAST_RUN, 0);
        return last == 0 ? 0 : mStart - last;
    }

    public void saveRunTime() {
        prefs().edit().putLong(KEY_LAST_RUN, mStart).apply();
    }

    private SharedPreferences prefs() {
        return BiliTVApplication.getInstance().getSharedPreferences(PREFS, 0);
    }
}
