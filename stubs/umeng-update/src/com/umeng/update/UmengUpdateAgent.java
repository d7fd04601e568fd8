/*
 * Stand-in for the UMeng update SDK's agent (the SDK and its update server are not served). The
 * update server is not rebuilt: every check answers "no update" (status 1) to the listener, on the
 * main thread, and so no dialog is ever shown.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
    public static final int STATUS_NO_UPDATE = 1;

    private static UmengUpdateListener sListener;

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        sListener = listener;
    }

    public static void update(Context context) {
        answer();
    }

    public static void forceUpdate(Context context) {
        answer();
    }

    public static void showUpdateDialog(Context context, UpdateResponse response) {
    }

    private static void answer() {
        final UmengUpdateListener listener = sListener;
        if (listener == null)
            return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                UpdateResponse response = new UpdateResponse();
                listener.onUpdateReturned(STATUS_NO_UPDATE, response);
            }
        });
    }
}
