/*
 * Fetches keyword suggestions from the API site's suggest endpoint and turns each item into a
 * BiliSearchSuggest holding its unescaped value.
 */
package tv.danmaku.bili.api;

import android.content.Context;

import com.bilibili.api.search.BiliSearchSuggest;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpException;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.bili.api.exception.BiliApiException;
import tv.danmaku.bili.api2.call.BLASite;
import tv.danmaku.bili.api2.utility.BLAUriBuilder;
import tv.danmaku.bili.http.HttpCacheSaver;
import tv.danmaku.bili.http.HttpManager;

/**
 * Suggestions for a keyword being typed.
 */
public class BiliSearchSuggestApi {
    /**
     * Sends no account token; the request goes through HttpManager with the given cacheSaver.
     */
    public static ArrayList<BiliSearchSuggest> getSuggestList(Context context, String keyword,
            HttpCacheSaver cacheSaver) throws IOException, HttpException, JSONException, BiliApiException {
        BLAUriBuilder builder = BLAUriBuilder.parse(BLASite.HTTP_API_BILIBILI_COM);
        builder.path("suggest");
        builder.appendQueryParameter("type", "json");
        builder.appendQueryParameter("term", keyword);

        JSONObject jRoot = HttpManager.executeGetForJSONObject(context, builder.buildHttpGet(), cacheSaver);
        // A missing code reads as -1, so only an explicit 0 counts as success; any other code
        // throws BiliApiException with the error text.
        int code = jRoot.optInt("code", -1);
        if (code != 0) {
            throw new BiliApiException(code, jRoot.optString("error"));
        }

        ArrayList<BiliSearchSuggest> suggests = new ArrayList<BiliSearchSuggest>();
        ArrayList<JSONObject> jList = BiliApi.getBiliArray(jRoot, "list");
        // Without a list the result is an empty list, never null.
        if (jList != null) {
            for (JSONObject jData : jList) {
                BiliSearchSuggest suggest = new BiliSearchSuggest();
                // Only the value field of each item is kept.
                suggest.value = BiliApi.UnescapeXML(jData.optString("value"));
                suggests.add(suggest);
            }
        }
        return suggests;
    }
}
