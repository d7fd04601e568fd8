/*
 * Turns events into a JSON array, POSTs it to the resolved report URL with 15-second connect and
 * read timeouts, and passes the callback an UploadResult that holds the success flag and the
 * events sent. The upload runs synchronously on the calling thread, so Android does not allow it
 * on the main thread.
 */
package com.bilibili;

import com.bilibili.plugins.infoeyes.InfoEyesEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tv.danmaku.bili.http.HttpManager;

/**
 * Posts events to the report endpoint as a JSON array, one object each (tab, ctime, query,
 * public query), and tells the callback whether they were taken.
 */
public class EventUploader {
    public static final String REPORT_URL = "http://api.bilibili.com/log/infoeyes";
    private static final int TIMEOUT_MS = 15000;

    public interface Callback {
        void onUploadResult(UploadResult result);
    }

    private final Callback mCallback;

    public EventUploader(Callback callback) {
        mCallback = callback;
    }

    public void upload(InfoEyesEvent event) {
        upload(Collections.singletonList(event));
    }

    public void upload(List<InfoEyesEvent> events) {
        // Because the list is copied, later changes to the caller's list do not alter the events
        // the result reports.
        List<InfoEyesEvent> sent = new ArrayList<>(events);
        mCallback.onUploadResult(new UploadResult(post(sent), sent));
    }

    private boolean post(List<InfoEyesEvent> events) {
        HttpURLConnection connection = null;
        try {
            JSONArray array = new JSONArray();
            for (InfoEyesEvent event : events) {
                array.put(new JSONObject().put("tab", event.getTabName()).put("ctime", event.getCtime())
                        .put("query", event.getQueryString()).put("public", event.getPublicQueryString()));
            }
            connection = (HttpURLConnection) new URL(HttpManager.resolveUrl(REPORT_URL)).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            // The body stream is closed even if writing fails, and always before the response code
            // is read.
            try {
                out.write(array.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            // Only a 200 status counts as success; any other status, including other 2xx codes,
            // gives false.
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (IOException | JSONException e) {
            ReportLogger.log("upload failed", e);
            return false;
        } finally {
            // connection is still null when building the JSON failed before the connection was
            // opened.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
