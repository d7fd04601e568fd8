/*
 * Fetches the index listing and turns it into categories of videos. getCategoryList builds the GET
 * request with the current token and hands the parsed root to parseCategoryList. The String
 * overload parses raw text first and then calls the same JSONObject version. That version treats
 * each top-level key named like "type12" as a category id and fills a BiliCategory from its list.
 * It returns null when nothing usable was found.
 */
package tv.danmaku.bili.api;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpException;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import tv.danmaku.android.util.PatternHelper;
import tv.danmaku.bili.api.exception.BiliApiException;
import tv.danmaku.bili.api2.utility.BLAUriBuilder;
import tv.danmaku.bili.http.HttpCacheSaver;
import tv.danmaku.bili.http.HttpManager;

public class BiliCategoryListResolver {

    public static BiliCategoryList getCategoryList(Context context, HttpCacheSaver cacheSaver)
            throws IOException, JSONException, HttpException, BiliApiException {
        BLAUriBuilder builder = BLAUriBuilder.parse("http://api.bilibili.com");
        builder.path("index");
        builder.setCurrentToken(context);
        builder.appendQueryParameter("type", "json");

        HttpGet httpRequest = builder.buildHttpGet();
        JSONObject jRoot = HttpManager.executeGetForJSONObject(context, httpRequest, cacheSaver);

        return parseCategoryList(context, jRoot);
    }

    public static BiliCategoryList parseCategoryList(Context context, JSONObject jRoot)
            throws IOException, JSONException, BiliApiException {
        ArrayList<JSONObject> oArray;

        // Only negative codes are errors here; a missing code counts as 0 and parsing continues.
        int retCode = jRoot.optInt("code", 0);
        if (retCode < 0) {
            throw new BiliApiException(retCode, jRoot.optString("error"));
        }

        BiliVideoData videoData;
        BiliCategory cat;
        BiliCategoryList catList;

        JSONArray jNames = jRoot.names();
        catList = new BiliCategoryList();
        // names() is null for an empty object
        int count = jNames != null ? jNames.length() : 0;

        if (count > 0) {
            int tid;
            String name;
            // The first digit run after "type" gives the id, so "type3" gives 3. Keys without one
            // give -1 and, like id 0, are skipped.
            PatternHelper findTypeId = new PatternHelper("type(\\d+)");

            for (int i = 0; i < count; i++) {
                name = jNames.optString(i);
                if (!TextUtils.isEmpty(name)) {
                    tid = findTypeId.getFirstMatchInt(name, -1);
                    if (tid > 0) {
                        // The list may be an array or a numbered-key object; getBiliArray handles
                        // both.
                        oArray = BiliApi.getBiliArray(jRoot, name);
                        if (oArray != null && !oArray.isEmpty()) {
                            cat = new BiliCategory(tid);

                            for (JSONObject jObj : oArray) {
                                videoData = new BiliVideoData();
                                videoData.setJSONDataFromIndexApi(jObj);
                                cat.mList.add(videoData);
                            }

                            if (!cat.mList.isEmpty()) {
                                catList.mList.add(cat);
                            }
                        }
                    }
                }
            }

            // Callers get null rather than an empty list when keys exist but no category held a
            // video.
            if (catList.mList.isEmpty()) {
                catList = null;
            }

            return catList;
        }

        return null;
    }

    public static BiliCategoryList parseCategoryList(Context context, String response)
            throws IOException, JSONException, BiliApiException {
        if (TextUtils.isEmpty(response)) {
            throw new JSONException("empty response");
        }

        Object oRoot = new JSONTokener(response).nextValue();
        // isInstance is false for null, arrays and bare values, so each of these is reported as a
        // parse failure.
        if (!JSONObject.class.isInstance(oRoot)) {
            throw new JSONException("failed to parse response");
        }

        JSONObject jRoot = (JSONObject) oRoot;
        return parseCategoryList(context, jRoot);
    }
}
