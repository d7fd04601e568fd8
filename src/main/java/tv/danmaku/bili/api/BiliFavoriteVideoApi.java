/*
 * Calls the favourites endpoints of the API site with the current account token: one adds a video,
 * the other reads a page of them. Both treat any response code other than 0 as failure and throw
 * it as a BiliApiException carrying the server's error text.
 */
package tv.danmaku.bili.api;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpException;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.bili.api.exception.BiliApiException;
import tv.danmaku.bili.api2.call.BLASite;
import tv.danmaku.bili.api2.utility.BLAUriBuilder;
import tv.danmaku.bili.http.HttpCacheSaver;
import tv.danmaku.bili.http.HttpManager;

/**
 * The logged-in account's favourite videos.
 */
public class BiliFavoriteVideoApi {

    /**
     * Returns nothing on success; success is known only from the code in the reply.
     */
    public static void add(Context context, int avid) throws IOException, HttpException, BiliApiException,
            JSONException {
        BLAUriBuilder builder = BLAUriBuilder.parse(BLASite.HTTP_API_BILIBILI_COM);
        builder.path("favourite/add");
        builder.setCurrentToken(context);
        builder.appendQueryParameter("type", "json");
        builder.appendQueryParameter("aid", String.valueOf(avid));

        JSONObject jRoot = HttpManager.executeGetForJSONObject(context, builder.buildHttpGet());
        // A reply without a code reads as -1 and so counts as failure.
        int code = jRoot.optInt("code", -1);
        if (code != 0) {
            throw new BiliApiException(code, jRoot.optString("error"));
        }
    }

    public static BiliVideoDataList getFavoriteVideoList(Context context, int page, int pageSize,
            HttpCacheSaver cacheSaver) throws IOException, HttpException, JSONException, BiliApiException {
        BLAUriBuilder builder = BLAUriBuilder.parse(BLASite.HTTP_API_BILIBILI_COM);
        builder.path("favourite");
        builder.setCurrentToken(context);
        builder.appendQueryParameter("type", "json");
        builder.appendQueryParameter("page", String.valueOf(page));
        builder.appendQueryParameter("pagesize", String.valueOf(pageSize));
        HttpGet httpGet = builder.buildHttpGet();

        // cacheSaver goes to HttpManager along with the request.
        JSONObject jRoot = HttpManager.executeGetForJSONObject(context, httpGet, cacheSaver);
        int code = jRoot.optInt("code", -1);
        if (code != 0) {
            throw new BiliApiException(code, jRoot.optString("error"));
        }

        BiliVideoDataList list = new BiliVideoDataList();
        // More pages exist while the requested page is below the reported total: page 2 of 3 gives
        // true, page 3 of 3 gives false, and a missing pages field (0) gives false.
        list.mHasMoreData = page < jRoot.optInt("pages");
        ArrayList<JSONObject> jList = BiliApi.getBiliArray(jRoot, "list");
        // No list in the reply yields an empty result, not null.
        if (jList != null) {
            for (JSONObject jData : jList) {
                BiliVideoData video = new BiliVideoData();
                video.setJSONDataFromListApi(jData);
                list.mList.add(video);
            }
        }
        return list;
    }
}
