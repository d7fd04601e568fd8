/*
 * Loads one season's episodes from the API site's spview endpoint with the account token, or
 * parses such a reply given as an object or as text. Every path ends in the JSONObject parser,
 * which rejects any non-zero code. It builds each video from the common list fields plus its
 * episode number.
 */
package tv.danmaku.bili.api;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;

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
 * The episodes of one season of a topic, each a video with its episode number.
 */
public class BiliTopicEpisodeListResolver {
    public static BiliVideoDataList getEpisodeList(Context context, int spid, int seasonId, int bangumi,
            HttpCacheSaver cacheSaver) throws IOException, HttpException, JSONException, BiliApiException {
        BLAUriBuilder builder = BLAUriBuilder.parse(BLASite.HTTP_API_BILIBILI_COM);
        builder.path("spview");
        builder.setCurrentToken(context);
        builder.appendQueryParameter("type", "json");
        builder.appendQueryParameter("spid", String.valueOf(spid));
        builder.appendQueryParameter("season_id", String.valueOf(seasonId));
        // spid, season_id and bangumi are sent as given, in decimal.
        builder.appendQueryParameter("bangumi", String.valueOf(bangumi));

        JSONObject jRoot = HttpManager.executeGetForJSONObject(context, builder.buildHttpGet(), cacheSaver);
        return parseEpisodeList(context, jRoot);
    }

    public static BiliVideoDataList parseEpisodeList(Context context, JSONObject jRoot) throws BiliApiException {
        int code = jRoot.optInt("code", -1);
        // A missing code reads as -1, so only an explicit 0 passes.
        if (code != 0) {
            throw new BiliApiException(code, jRoot.optString("error"));
        }

        BiliVideoDataList list = new BiliVideoDataList();
        ArrayList<JSONObject> jList = BiliApi.getBiliArray(jRoot, "list");
        // A reply without a list yields an empty, non-null list.
        if (jList != null) {
            for (JSONObject jData : jList) {
                BiliVideoData video = new BiliVideoData();
                video.setJSONDataFromListApi(jData);
                // Set after setJSONDataFromListApi so this value is the one that stays; it is kept
                // as text.
                video.mEpisode = jData.optString("episode");
                list.mList.add(video);
            }
        }
        return list;
    }

    public static BiliVideoDataList parseEpisodeList(Context context, String text)
            throws IOException, JSONException, BiliApiException {
        // Null or empty text fails before parsing.
        if (TextUtils.isEmpty(text))
            throw new JSONException("empty response");
        Object oRoot = new JSONTokener(text).nextValue();
        // Only a JSON object at the top level is accepted.
        if (!(oRoot instanceof JSONObject))
            throw new JSONException("failed to parse response");
        return parseEpisodeList(context, (JSONObject) oRoot);
    }
}
