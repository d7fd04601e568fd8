package com.bilibili;

import com.bilibili.tv.BiliTVApplication;

import tv.danmaku.bili.umeng.UMeng;

/**
 * The newer screens' event reports, handed on to the app's UMeng wrapper.
 */
public class Analytics {
    public static void report(String event) {
        UMeng.feedEvent(BiliTVApplication.getInstance(), event);
    }
}
