package com.bilibili;

import android.content.Context;

/**
 * The newer screens' toasts, through the app's own toast helper.
 */
public class ToastHelper {
    public static void showShort(Context context, String text) {
        tv.danmaku.android.ToastHelper.showToastShort(context, text);
    }

    public static void showLong(Context context, String text) {
        tv.danmaku.android.ToastHelper.showToastLong(context, text);
    }
}
