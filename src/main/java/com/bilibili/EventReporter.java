package com.bilibili;

import android.content.Intent;

import com.bilibili.plugins.infoeyes.InfoEyeService;
import com.bilibili.plugins.infoeyes.InfoEyesEvent;
import com.bilibili.tv.BiliTVApplication;

/**
 * Reports the home's events: telemetry events go to the app's telemetry service, page views to
 * the analytics.
 */
public class EventReporter {
    private static final EventReporter INSTANCE = new EventReporter();

    public static EventReporter getInstance() {
        return INSTANCE;
    }

    /** A telemetry event with its fields (name, value, ...); a forced one is sent at once. */
    public void report(boolean force, String event, String[] fields) {
        BiliTVApplication context = BiliTVApplication.getInstance();
        context.startService(new Intent(context, InfoEyeService.class)
                .putExtra(InfoEyeService.EXTRA_DATA, new InfoEyesEvent(force, event, fields)));
    }

    public static void reportEvent(String event) {
        Analytics.report(event);
    }
}
