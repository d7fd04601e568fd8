/*
 * Gets the timetable from the API site's timeline endpoint, or parses a reply given as an object
 * or as text, into a BiliTimelineBangumiList. The fetch and text paths both end in the JSONObject
 * parser, which checks the code and builds one entry per list item.
 */
package tv.danmaku.bili.api;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import tv.danmaku.bili.api.exception.BiliApiException;
import tv.danmaku.bili.api2.call.BLASite;
import tv.danmaku.bili.api2.utility.BLAUriBuilder;
import tv.danmaku.bili.http.HttpCacheSaver;
import tv.danmaku.bili.http.HttpManager;

/**
 * The broadcast timetable of the recent days, with the server's date.
 */
public class BiliTimelineBangumiListResolver {
    public static BiliTimelineBangumiList getBangumiList(Context context, HttpCacheSaver cacheSaver)
            throws IOException, HttpException, JSONException, BiliApiException {
        BLAUriBuilder builder = BLAUriBuilder.parse(BLASite.HTTP_API_BILIBILI_COM);
        builder.path("timeline");
        builder.appendQueryParameter("type", "json");

        // No account token is sent; cacheSaver goes with the request to HttpManager.
        JSONObject jRoot = HttpManager.executeGetForJSONObject(context, builder.buildHttpGet(), cacheSaver);
        return parseBangumiList(context, jRoot);
    }

    public static BiliTimelineBangumiList parseBangumiList(Context context, JSONObject jRoot) throws BiliApiException {
        int code = jRoot.optInt("code", -1);
        // A missing code reads as -1; any non-zero code throws with the server's error text.
        if (code != 0) {
            throw new BiliApiException(code, jRoot.optString("error"));
        }

        BiliTimelineBangumiList list = new BiliTimelineBangumiList();
        // Seconds to milliseconds; a missing server_time gives the epoch date, not null.
        list.mServerDate = new Date(jRoot.optLong("server_time") * 1000);
        ArrayList<JSONObject> jList = BiliApi.getBiliArray(jRoot, "list");
        if (jList != null) {
            for (JSONObject jData : jList) {
                BiliTimelineBangumi bangumi = new BiliTimelineBangumi();
                bangumi.setJSONDataFromTimelineApi(jData);
                list.mList.add(bangumi);
            }
        }
        return list;
    }

    public static BiliTimelineBangumiList parseBangumiList(Context context, String text)
            throws IOException, JSONException, BiliApiException {
        // Null or empty text fails before parsing.
        if (TextUtils.isEmpty(text))
            throw new JSONException("empty response");
        // nextValue parses only the first JSON value; an array or a bare value is rejected just
        // below.
        Object oRoot = new JSONTokener(text).nextValue();
        if (!(oRoot instanceof JSONObject))
            throw new JSONException("failed to parse response");
        return parseBangumiList(context, (JSONObject) oRoot);
    }
}
