/*
 * Fetches one video's details from the "view" endpoint by avid and page. It fails with
 * BiliApiException on a non-zero code and otherwise fills a new BiliVideoData from the response
 * root.
 */
package tv.danmaku.bili.api;

import android.content.Context;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpException;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.bili.api.exception.BiliApiException;
import tv.danmaku.bili.api2.utility.BLAUriBuilder;
import tv.danmaku.bili.http.HttpManager;

public class BiliVideoDataResolver {

    public static BiliVideoData getVideoDataByAvid(Context context, int avid,int page) throws IOException,
            JSONException, HttpException, BiliApiException {

        BLAUriBuilder builder = BLAUriBuilder.parse("http://api.bilibili.com");
        builder.path("view");
        builder.setCurrentToken(context);
        builder.appendQueryParameter("type", "json");
        builder.appendQueryParameter("page", String.valueOf(page));
        builder.appendQueryParameter("id", String.valueOf(avid));
        final HttpGet httpGet = builder.buildHttpGet();

        JSONObject root = HttpManager.executeGetForJSONObject(context, httpGet);
        // "{\"code\":-500, \"error\":\"xxxx\"}"
        int code = root.optInt("code", 0);
        if (code != 0) {
            throw new BiliApiException(code,
                    String.format(Locale.US, "%d, %s", code, root.optString("error")));
        }

        BiliVideoData videoData = new BiliVideoData();
        // Set from the argument because setJSONDataFromViewApi reads no avid.
        videoData.mAvid = avid;
        videoData.setJSONDataFromViewApi(root);

        return videoData;
    }
}
