/*
 * Builds GET requests for the "list" endpoint, filtered by type id, by member id, or ranked by
 * hotness, and turns the JSON reply into a BiliVideoDataList. Each fetcher sets the token,
 * "type=json", page and pagesize, runs the request through HttpManager with the caller's
 * HttpCacheSaver, then hands the root object to parseVideoDataList. That parser rejects a non-zero
 * code, builds one BiliVideoData per entry with setJSONDataFromListApi, and drops entries whose
 * avid BiliAvidBlackList reports as blacked out. The String overload only turns raw text into a
 * JSONObject before delegating.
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

public class BiliVideoDataListResolver {

    /**
     * Chooses the filter in getHotVideoDataList: ORIGINAL adds original=1, BANGUMI fixes tid to
     * 33, NONE uses the caller's tid, and ALL adds neither parameter.
     */
    public enum HotType {
        ORIGINAL,
        BANGUMI,
        ALL,
        NONE
    }

    /**
     * The order parameter is left out entirely for ListOrder.DEFAULT; any other order sends its
     * getText() value.
     */
    public static BiliVideoDataList getVideoDataListByTid(Context context, int tid, int pageIndex,
            int pageSize, BiliApi.ListOrder order, HttpCacheSaver cacheSaver)
            throws IOException, JSONException, HttpException, BiliApiException {

        BLAUriBuilder builder = BLAUriBuilder.parse("http://api.bilibili.com");
        builder.path("list");
        builder.setCurrentToken(context);
        builder.appendQueryParameter("type", "json");
        builder.appendQueryParameter("tid", String.valueOf(tid));
        builder.appendQueryParameter("page", String.valueOf(pageIndex));
        builder.appendQueryParameter("pagesize", String.valueOf(pageSize));
        if (order != BiliApi.ListOrder.DEFAULT) {
            builder.appendQueryParameter("order", order.getText());
        }
        final HttpGet httpGet = builder.buildHttpGet();

        JSONObject root = HttpManager.executeGetForJSONObject(context, httpGet, cacheSaver);
        return BiliVideoDataListResolver.parseVideoDataList(context, root, pageIndex, pageSize);
    }

    /**
     * Same request as getVideoDataListByTid, but filters by member id instead of type id.
     */
    public static BiliVideoDataList getVideoDataListByMid(Context context, int mid, int pageIndex,
            int pageSize, BiliApi.ListOrder order, HttpCacheSaver cacheSaver)
            throws IOException, JSONException, HttpException, BiliApiException {

        BLAUriBuilder builder = BLAUriBuilder.parse("http://api.bilibili.com");
        builder.path("list");
        builder.setCurrentToken(context);
        builder.appendQueryParameter("type", "json");
        builder.appendQueryParameter("mid", String.valueOf(mid));
        builder.appendQueryParameter("page", String.valueOf(pageIndex));
        builder.appendQueryParameter("pagesize", String.valueOf(pageSize));
        if (order != BiliApi.ListOrder.DEFAULT){
            builder.appendQueryParameter("order", order.getText());
        }
        final HttpGet httpGet = builder.buildHttpGet();

        JSONObject root = HttpManager.executeGetForJSONObject(context, httpGet, cacheSaver);
        return BiliVideoDataListResolver.parseVideoDataList(context, root, pageIndex, pageSize);
    }

    public static BiliVideoDataList getHotVideoDataList(Context context, int tid, int pageIndex, int pageSize,
            HttpCacheSaver cacheSaver,HotType mType)
            throws IOException, JSONException, HttpException, BiliApiException {

        BLAUriBuilder builder = BLAUriBuilder.parse("http://api.bilibili.com");
        builder.path("list");
        builder.setCurrentToken(context);
        builder.appendQueryParameter("type", "json");
        builder.appendQueryParameter("page", String.valueOf(pageIndex));
        builder.appendQueryParameter("pagesize", String.valueOf(pageSize));
        // The order is always "hot" here, and the tid argument is sent only for HotType.NONE.
        builder.appendQueryParameter("order", "hot");

        if(mType == HotType.ORIGINAL){
            builder.appendQueryParameter("original", String.valueOf(1));
        }else if(mType == HotType.BANGUMI){
            builder.appendQueryParameter("tid", String.valueOf(33));
        }else if(mType == HotType.NONE){
            builder.appendQueryParameter("tid", String.valueOf(tid));
        }
        final HttpGet httpGet = builder.buildHttpGet();

        JSONObject root = HttpManager.executeGetForJSONObject(context, httpGet, cacheSaver);

        return BiliVideoDataListResolver.parseVideoDataList(context, root, pageIndex, pageSize);
    }

    /**
     * A reply with no "code" key defaults to -1 and so counts as an error; any non-zero code
     * throws BiliApiException carrying the "error" text. mHasMoreData starts false and is set only
     * inside the loop.
     */
    public static BiliVideoDataList parseVideoDataList(Context context, JSONObject root, int pageIndex, int pageSize)
            throws IOException, JSONException, BiliApiException {
        // "{\"code\":-500, \"error\":\"xxxx\"}"
        int code = root.optInt("code", -1);
        if (code != 0) {
            throw new BiliApiException(code, root.optString("error"));
        }

        BiliVideoDataList videoDataList = new BiliVideoDataList();
        videoDataList.mHasMoreData = false;
        ArrayList<JSONObject> videoObjectList = BiliApi.getBiliArray(root, "list");
        // A null array from getBiliArray is handled as an empty page.
        if (videoObjectList != null) {
            for (JSONObject videoObject : videoObjectList) {
                if (videoObject == null) {
                    continue;
                }

                BiliVideoData videoData = new BiliVideoData();
                videoData.setJSONDataFromListApi(videoObject);
                // The continue also skips the mHasMoreData update below for this entry.
                if (BiliAvidBlackList.isAvidBlackedOut(context, videoData.mAvid)) {
                    continue;
                } else {
                    videoDataList.mList.add(videoData);
                }
                // Compares the raw array size, not the filtered count, with pageSize. Example:
                // pageSize 20 with 20 entries, 3 blacked out, keeps 17 items but sets mHasMoreData
                // true. It stays false when the array is empty or every entry is null or blacked
                // out.
                videoDataList.mHasMoreData = videoObjectList.size() >= pageSize;
            }
        }

        return videoDataList;
    }

    /**
     * Null or empty text throws JSONException, as does any top-level value that is not an object;
     * the parsed object then goes through the same code check and filtering as the JSONObject
     * overload.
     */
    public static BiliVideoDataList parseVideoDataList(Context context, String jsonText, int pageIndex, int pageSize)
            throws IOException, JSONException, BiliApiException {
        if (TextUtils.isEmpty(jsonText)) {
            throw new JSONException("empty response");
        }

        Object value = new JSONTokener(jsonText).nextValue();
        if (!(JSONObject.class.isInstance(value))) {
            throw new JSONException("failed to parse response");
        }

        JSONObject root = (JSONObject) value;
        return parseVideoDataList(context, root, pageIndex, pageSize);
    }
}
