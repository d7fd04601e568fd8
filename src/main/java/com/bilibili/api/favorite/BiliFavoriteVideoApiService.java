/*
 * Declares the favorite-video request bindings and two helpers for them. FavoriteVideoQuery builds
 * the query maps that the list calls take. FavoriteVideoParser reshapes each raw JSON reply
 * according to its target type before handing it to the parent's parseResult, so keys land where
 * VideoList, BoxListResponse and SearchedVideoListResponse read them. Adding and deleting go out
 * as form-encoded POSTs, and the reads are GETs.
 */
package com.bilibili.api.favorite;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.ParseError;
import com.bilibili.VideoList;
import com.bilibili.api.BiliApiService;
import com.bilibili.api.base.Callback;
import com.bilibili.api.base.Config;
import com.bilibili.api.base.RequestConfig;
import com.bilibili.api.base.http.Field;
import com.bilibili.api.base.http.FormUrlEncoded;
import com.bilibili.api.base.http.GET;
import com.bilibili.api.base.http.POST;
import com.bilibili.api.base.http.Query;
import com.bilibili.api.base.http.QueryMap;
import com.bilibili.api.base.util.ApiError;
import com.bilibili.BoxListResponse;
import com.bilibili.SearchedVideoListResponse;
import com.bilibili.JsonResponseParser;

import java.lang.reflect.Type;
import java.util.Map;

public interface BiliFavoriteVideoApiService {

    @GET("/x/favourite/video/default") @RequestConfig(expires = 0)
    void isVideoFavorited(@Query("aid") int aid, Callback<JSONObject> cb);

    @FormUrlEncoded @POST("/x/app/favourite/video/add") @RequestConfig(expires = 0)
    void add(@Field("aid") int aid, Callback<Void> cb);

    @FormUrlEncoded @POST("/x/favourite/video/del") @RequestConfig(expires = 0)
    void delete(@Field("aid") int aid, Callback<Void> cb);

    @GET("/x/app/favourite/folder")
    void getBoxList(@Query("vmid") long mid, Callback<BoxListResponse> cb);

    /**
     * Posts to the same path as delete, but also sends boxId as fid.
     */
    @FormUrlEncoded @POST("/x/favourite/video/del") @RequestConfig(expires = 0)
    void deleteVideo(@Field("fid") int boxId, @Field("aid") int avId, Callback<Void> cb);

    @GET("/x/favourite/video") @RequestConfig(expires = 0)
    void getFavoriteVideoList(@QueryMap BiliApiService.PageNumberParams params, Callback<VideoList> cb);

    @GET("/x/favourite/video") @RequestConfig(cacheKey = Config.CacheKeyType.RelativePathWithQueryParams, expires = 0)
    void getFavoriteVideoList2(@QueryMap FavoriteVideoQuery query, Callback<VideoList> cb);

    @GET("/x/favourite/video") @RequestConfig(expires = 0)
    void getFavoriteSearchedVideoList(@QueryMap FavoriteVideoQuery query, Callback<SearchedVideoListResponse> cb);

    class FavoriteVideoParser extends JsonResponseParser {

        /**
         * Picks a rewrite plan by comparing the requested type by identity, so any other type,
         * including a subclass or a generic type, is passed to parseResult untouched.
         */
        @Override
        protected <T> T parseResponse(JSONObject resp, Type type, Map<String, String> headers) throws ParseError, ApiError {
            if (type == VideoList.class) {
                // The data key is handled before videos is looked up. When videos is missing, an
                // empty JSON array is stored under list so parsing still finds a list.
                renameKeys(new String[]{"data"}, new String[]{null}, resp);
                if (resp.get("videos") == null) {
                    resp.put("list", new JSONArray());
                } else {
                    renameKeys(new String[]{"videos"}, new String[]{"list"}, resp);
                }
                renameKeys(new String[]{"pagecount", "total"}, new String[]{"pages", "results"}, resp);

            } else if (type == BoxListResponse.class) {
                renameKeys(new String[]{"data"}, new String[]{"list"}, resp);

            } else if (type == SearchedVideoListResponse.class) {
                renameKeys(new String[]{"data"}, new String[]{null}, resp);
            }

            return parseResult(resp, type);
        }
    }


    /**
     * Each constructor chains to the parent first and then appends key/value pairs; the
     * single-argument form passes fid and 0 to the parent and adds nothing more.
     */
    class FavoriteVideoQuery extends BiliApiService.SpaceVideoParams {
        public FavoriteVideoQuery(int fid) {
            super(fid, 0);
        }

        public FavoriteVideoQuery(long mid, long fid, int pageNumber) {
            super(mid, pageNumber, 0);
            addParams(new String[]{"fid", String.valueOf(fid)});
        }

        /**
         * Appends fid, tid, keyword and order in that sequence after the parent's values, with
         * keyword and sortType taken as given.
         */
        public FavoriteVideoQuery(long mid, long fid, long tid, String keyword, String sortType, int pageNumber) {
            super(mid, pageNumber, 0);
            addParams(new String[]{"fid", String.valueOf(fid)});
            addParams(new String[]{"tid", String.valueOf(tid)});
            addParams(new String[]{"keyword", keyword});
            addParams(new String[]{"order", sortType});
        }
    }
}
