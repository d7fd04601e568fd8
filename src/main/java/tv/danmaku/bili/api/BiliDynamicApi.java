/*
 * Loads the logged-in user's dynamic feed one page at a time. getDynamicList requires an access
 * key from the current token and adds an include or exclude type filter plus the paging
 * parameters. It runs the GET through HttpManager with the optional cache saver and passes the
 * root to parseList. parseList builds BiliVideoData entries with user info and special-list data.
 * The short overload excludes the REVIEW and NEWS_REVIEW types.
 */
package tv.danmaku.bili.api;

import android.content.Context;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.bili.api.exception.BiliApiException;
import tv.danmaku.bili.api2.utility.BLAUriBuilder;
import tv.danmaku.bili.http.HttpCacheSaver;
import tv.danmaku.bili.http.HttpManager;

public class BiliDynamicApi {
    private static final String TAG            = BiliDynamicApi.class.getSimpleName();
    private static final boolean ENABLE_VERBOSE = false;

    public static BiliVideoDataList getDynamicList(Context context, int page, int pageSize, HttpCacheSaver cacheSaver) throws IOException, HttpException, JSONException, BiliApiException {
        return getDynamicList(context, page, pageSize, cacheSaver, false, DynamicType.REVIEW, DynamicType.NEWS_REVIEW);
    }

    public enum DynamicType {
        REVIEW,
        NEWS_REVIEW,
        VIDEO,
        SPECIAL_ADDVIDEO,
        SPECIAL_ADDBANGUMI;
    }

    public static BiliVideoDataList getDynamicList(Context context, int page, int pageSize, HttpCacheSaver cacheSaver, boolean include, DynamicType... types) throws IOException, HttpException, JSONException, BiliApiException {
        BLAUriBuilder builder = BLAUriBuilder.parse("http://api.bilibili.com");
        builder.path("dynamic");

        builder.setCurrentToken(context);
        // Without a stored token no key is set, and the call fails with code -403 before any
        // request is made.
        if (builder.mAccessKey == null) {
            throw new BiliApiException(-403);
        }

        // A null types array sends no filter; an empty one still sends the parameter, with an
        // empty value.
        if (types != null) {
            appendTypes(include, builder, types);
        }

        builder.appendQueryParameter("page", String.valueOf(page));
        builder.appendQueryParameter("pagesize", String.valueOf(pageSize));

        HttpGet httpGet = builder.buildHttpGet();

        JSONObject jRoot = HttpManager.executeGetForJSONObject(context, httpGet, cacheSaver);
        return parseList(context, jRoot, page, pageSize);
    }

    /**
     * Joins enum names with commas and no spaces, so REVIEW and NEWS_REVIEW give
     * "REVIEW,NEWS_REVIEW". include selects include_types; otherwise exclude_types is used.
     */
    private static void appendTypes(boolean include, BLAUriBuilder builder, DynamicType... types) {
        StringBuilder typeBuilder = new StringBuilder();
        for (int i = 0; i < types.length; ++i) {
            DynamicType type = types[i];
            typeBuilder.append(type.name());
            if (i < types.length - 1) {
                typeBuilder.append(',');
            }
        }
        builder.appendQueryParameter(include ? "include_types" : "exclude_types", typeBuilder.toString());
    }

    private static BiliVideoDataList parseList(Context context, JSONObject jRoot, int page, int pageSize) throws BiliApiException {
        int retCode = jRoot.optInt("code", 0);
        // Any non-zero code is an error; a missing code counts as 0.
        if (retCode != 0) {
            throw new BiliApiException(retCode, jRoot.optString("message"));
        }

        if (!jRoot.has("pages")) {
            throw new BiliApiException(-1, jRoot.optString("message"));
        }
        int pages = jRoot.optInt("pages");

        BiliVideoDataList videoList = new BiliVideoDataList();
        // With pages = 5, page 4 reports more data and page 5 does not.
        videoList.mHasMoreData = (pages > page);

        JSONObject list = jRoot.optJSONObject("list");
        if (list != null) {
            // 获取视频数据
            JSONObject jData;
            for (int i = 0, length = list.length(); i < length; ++i) {
                // Entries are read under keys "0" up to the object's length minus one. Keys that
                // are missing or not objects are skipped.
                jData = list.optJSONObject(String.valueOf(i));
                if (jData != null) {
                    BiliVideoData videoData = new BiliVideoData();
                    videoData.setJSONDataFromDynamicApi(jData);

                    // Special info
                    if (videoData.mSpid != 0) {
                        BiliSpecialData sp = new BiliSpecialData();
                        sp.mTitle  = videoData.mTitle;
                        sp.mSpid   = videoData.mSpid;
                        videoData.mSpecialData = sp;

                        videoData.mTitle  = jData.optString("stitle");
                    }

                    videoData.mUserInfo = new BiliUserInfo();
                    videoData.mUserInfo.setJSONDataFromDynamicApi(jData);

                    videoList.mList.add(videoData);
                }
            }
        }
        return videoList;
    }
}
