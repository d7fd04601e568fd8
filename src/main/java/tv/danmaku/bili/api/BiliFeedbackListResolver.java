/*
 * Fetches one page of feedback for a video and parses it into a BiliFeedbackList. getFeedbackList
 * signs a GET with the current token, adds video id, page, page size and a fixed ver=3, runs it
 * through HttpManager with the given cache saver, and hands the JSON object to parseFeedbackList.
 * The String overload turns raw text into an object first, so stored responses take the same
 * parsing path. A reply without "pages" is treated as an API error.
 */
package tv.danmaku.bili.api;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpException;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import tv.danmaku.bili.api.exception.BiliApiException;
import tv.danmaku.bili.api2.utility.BLAUriBuilder;
import tv.danmaku.bili.http.HttpCacheSaver;
import tv.danmaku.bili.http.HttpManager;

public class BiliFeedbackListResolver {
    public static BiliFeedbackList getFeedbackList(Context context, int avid, boolean bypassCache, int page, int pageSize, HttpCacheSaver cacheSaver) throws IOException, JSONException, HttpException, BiliApiException {
        BLAUriBuilder builder = BLAUriBuilder.parse("http://api.bilibili.com");
        builder.path("feedback");
        builder.setCurrentToken(context);

        builder.appendQueryParameter("type", "json");
        builder.appendQueryParameter("aid", String.valueOf(avid));
        builder.appendQueryParameter("page", String.valueOf(page));
        builder.appendQueryParameter("pagesize", String.valueOf(pageSize));
        builder.appendQueryParameter("ver", "3");

        if (bypassCache) {
            // Adds a random 0 to 999 value so the URL varies between calls and a response cached
            // under the earlier URL is not matched; for example, Math.random() of 0.4271 gives
            // r=427.
            builder.appendQueryParameter("r", String.valueOf((int) (Math.random() * 1000)));
        }

        HttpGet httpGet = builder.buildHttpGet();
        JSONObject jRoot = HttpManager.executeGetForJSONObject(context, httpGet, cacheSaver);
        return parseFeedbackList(context, jRoot, page, pageSize);
    }

    public static BiliFeedbackList parseFeedbackList(Context context, JSONObject jRoot, int page, int pageSize) throws IOException, JSONException, BiliApiException {
        // The error code is fixed at -1 because the reply carries no usable code; the message
        // comes from "error", or is empty if absent.
        if (!jRoot.has("pages")) {
            throw new BiliApiException(-1, jRoot.optString("error"));
        }

        BiliFeedbackList feedbackList = new BiliFeedbackList();
        feedbackList.mHasMoreData = false;

        feedbackList.mPages = jRoot.optInt("pages");
        String targetName = null;
        // targetName stays null when the reply has no "list" key.
        if (jRoot.has("list")) {
            targetName = "list";
        }

        ArrayList<JSONObject> jList = BiliApi.getBiliArray(jRoot, targetName);
        if (jList != null) {
            for (JSONObject jData: jList) {
                // Null entries are skipped, so mList can be shorter than the array.
                if (jData != null) {
                    BiliFeedback feedback = new BiliFeedback();
                    feedback.setJSONDataFromFeedbackApi(jData);
                    feedbackList.mList.add(feedback);
                }
            }
        }

        // Pages are compared against the requested page: page 2 with pages 3 sets more data, page
        // 3 with pages 3 leaves it false. pageSize plays no part in parsing.
        if (page < feedbackList.mPages) {
            feedbackList.mHasMoreData = true;
        }

        return feedbackList;
    }

    public static BiliFeedbackList parseFeedbackList(Context context, String response, int page, int pageSize) throws IOException, JSONException, BiliApiException {
        if (TextUtils.isEmpty(response)) {
            throw new JSONException("empty response");
        }

        Object oRoot = new JSONTokener(response).nextValue();
        if (!JSONObject.class.isInstance(oRoot)) {
            throw new JSONException("failed to parse response");
        }

        JSONObject jRoot = JSONObject.class.cast(oRoot);
        return parseFeedbackList(context, jRoot, page, pageSize);
    }
}
