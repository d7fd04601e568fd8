package com.bilibili;

import com.bilibili.tv.BiliTVApplication;

import tv.danmaku.bili.umeng.UMeng;

/**
 * The newer screens' event reports, handed on to the app's UMeng wrapper, which reports events
 * by name.
 */
public class Analytics {
    public static void report(String event) {
        UMeng.feedEvent(BiliTVApplication.getInstance(), event);
    }

    public static void onEvent(String event) {
        report(event);
    }

    public static void trackPageView(String event) {
        report(event);
    }

    /** params are name, value, name, value...; the wrapper takes the event alone. */
    public static void reportEvent(String event, String... params) {
        report(event);
    }

    public static void reportEventWithParams(String event, String[] params) {
        report(event);
    }

    public static void trackEvent(String event, String... params) {
        report(event);
    }
}
