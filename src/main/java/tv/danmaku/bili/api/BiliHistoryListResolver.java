/*
 * Fetches the watch history tied to the current token and can clear it on the server.
 * getHistoryList sends a GET with type=json through HttpManager with the given cache saver.
 * parseHistoryList then turns each "list" entry into a BiliVideoData stamped with its view time,
 * and the String overload parses raw text into an object before taking the same path. clear calls
 * a separate endpoint without a cache saver and throws unless the code is 0.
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

public class BiliHistoryListResolver {
    public static BiliVideoDataList getHistoryList(Context context, HttpCacheSaver cacheSaver) throws IOException, JSONException, HttpException, BiliApiException {
        BLAUriBuilder builder = BLAUriBuilder.parse("http://api.bilibili.com");
        builder.path("history");
        builder.setCurrentToken(context);

        builder.appendQueryParameter("type", "json");

        HttpGet httpGet = builder.buildHttpGet();
        JSONObject jRoot = HttpManager.executeGetForJSONObject(context, httpGet, cacheSaver);
        return parseHistoryList(context, jRoot);
    }

    public static BiliVideoDataList parseHistoryList(Context context, JSONObject jRoot) throws IOException, JSONException, BiliApiException {
        // A reply lacking "code" fails outright with -1; with a code present, only negative values
        // fail, so positive codes still parse.
        if (!jRoot.has("code")) { 
            throw new BiliApiException(-1, jRoot.optString("error"));
        }

        int code = jRoot.optInt("code", -1);
        if (code < 0) {
            throw new BiliApiException(code, jRoot.optString("error"));
        }

        BiliVideoDataList historyList = new BiliVideoDataList();
        // History has no paging here, so the list never reports more data.
        historyList.mHasMoreData = false;

        ArrayList<JSONObject> jList = BiliApi.getBiliArray(jRoot, "list");
        if (jList != null) {
            for (JSONObject jData: jList) {
                if (jData != null) {
                    BiliVideoData history = new BiliVideoData();
                    history.setJSONDataFromHistoryApi(jData);
                    // "view" is in seconds and is scaled to milliseconds, e.g. 1400000000 becomes
                    // 1400000000000; a missing value gives 0.
                    history.mDBTimeStamp = jData.optLong("view") * 1000L;
                    historyList.mList.add(history);
                }
            }
        }
        return historyList;
    }

    public static BiliVideoDataList parseHistoryList(Context context, String response) throws IOException, JSONException, BiliApiException {
        if (TextUtils.isEmpty(response)) {
            throw new JSONException("empty response");
        }

        Object oRoot = new JSONTokener(response).nextValue();
        if (!JSONObject.class.isInstance(oRoot)) {
            throw new JSONException("failed to parse response");
        }

        JSONObject jRoot = JSONObject.class.cast(oRoot);
        return parseHistoryList(context, jRoot);
    }

    public static void clear(Context context) throws IOException, HttpException, BiliApiException, JSONException {
        BLAUriBuilder builder = BLAUriBuilder.parse("http://api.bilibili.com");
        builder.path("history/clear");
        builder.setCurrentToken(context);

        HttpGet httpGet = builder.buildHttpGet();
        JSONObject jRoot = HttpManager.executeGetForJSONObject(context, httpGet);
        // A null result is mapped to an API error with code -1 before the code check.
        if (jRoot == null) {
            throw new BiliApiException(-1);
        }

        // Unlike parseHistoryList, any non-zero code fails here, including positive ones; a
        // missing code reads as 0 and passes.
        int jCode = jRoot.optInt("code");
        if (jCode !=0) {
            throw new BiliApiException(jCode, jRoot.optString("error"));
        }
    }
}
