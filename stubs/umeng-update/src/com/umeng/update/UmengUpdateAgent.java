/*
 * Stand-in for the UMeng update SDK's agent (the SDK is not served). A check asks the update
 * endpoint of the stand-in server (the base URL in the system property tv.api.base) whether a
 * version newer than the installed one exists, and reports to the listener on the main thread:
 * 0 with the update, 1 for none, 3 when the server cannot be reached. The dialog is not rebuilt.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UmengUpdateAgent {
    public static final int STATUS_YES = 0;
    public static final int STATUS_NO = 1;
    public static final int STATUS_TIMEOUT = 3;

    private static UmengUpdateListener sListener;

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        sListener = listener;
    }

    public static void update(Context context) {
        check(context);
    }

    public static void forceUpdate(Context context) {
        check(context);
    }

    public static void showUpdateDialog(Context context, UpdateResponse response) {
    }

    private static void check(final Context context) {
        final UmengUpdateListener listener = sListener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final UpdateResponse response = new UpdateResponse();
                int status;
                try {
                    int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                    URL url = new URL(System.getProperty("tv.api.base") + "/update?version_code=" + versionCode);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) > 0)
                        body.write(buffer, 0, n);
                    in.close();
                    JSONObject answer = new JSONObject(body.toString("UTF-8"));
                    response.hasUpdate = answer.optBoolean("update");
                    response.version = answer.optString("version", null);
                    status = response.hasUpdate ? STATUS_YES : STATUS_NO;
                } catch (Exception e) {
                    status = STATUS_TIMEOUT;
                }
                final int result = status;
                if (listener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onUpdateReturned(result, response);
                        }
                    });
                }
            }
        }).start();
    }
}
