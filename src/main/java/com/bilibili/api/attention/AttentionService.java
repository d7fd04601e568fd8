/*
 * Declares requests about relations between authors. They list followed authors and fans page by
 * page, follow or unfollow an author by mid, and read the relation between two mids. They also
 * fetch recommended authors and bangumi. Each method maps its parameters onto query keys and
 * delivers the parsed body through a Callback.
 */
package com.bilibili.api.attention;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.AttentionListResult;
import com.bilibili.RecommendedAuthorResult;
import com.bilibili.SeasonListResult;
import com.bilibili.api.BiliApiService;
import com.bilibili.api.base.Callback;
import com.bilibili.api.base.Config;
import com.bilibili.api.base.RequestConfig;
import com.bilibili.api.base.http.EndPoint;
import com.bilibili.api.base.http.GET;
import com.bilibili.api.base.http.Query;
import com.bilibili.api.base.http.QueryMap;

public interface AttentionService {

    /**
     * The path already fixes type=json, and the page values from PagedParams are added as further
     * query keys.
     */
    @RequestConfig(expires = 0)
    @GET("/api/friend/attention?type=json")
    void getAttentionAuthorList(@QueryMap BiliApiService.PagedParams params, Callback<AttentionListResult> callback);

    @RequestConfig(expires = 0)
    @GET("/api/friend/attention/add")
    void addAuthorAttention(@Query("mid") long mid, Callback<Void> callback);

    @RequestConfig(expires = 0)
    @GET("/api/friend/attention/del")
    void deleteAuthorAttention(@Query("mid") long mid, Callback<Void> callback);

    /**
     * Both mids go out under separate keys, and the reply stays a raw JSONObject rather than a
     * typed result.
     */
    @RequestConfig(expires = 0)
    @GET("/api/friend/getRelation")
    void getRelation(@Query("mid1") long mid1, @Query("mid2") long mid2, Callback<JSONObject> callback);


    /**
     * Unlike the earlier methods here, this one and the next name a full host through EndPoint
     * instead of giving a bare path.
     */
    @EndPoint("https://api.bilibili.com")
    @GET("/search_recommend?recommend_type=upuser")
    void getAttentionRecommendAuthor(@Query("mid") long userId, Callback<RecommendedAuthorResult> callback);

    @EndPoint("https://api.bilibili.com")
    @RequestConfig(cacheKey = Config.CacheKeyType.RelativePath, responseCacheIfNoConn = true)
    @GET("/search_recommend?recommend_type=follow_bangumi")
    void getRecommendBangumi(@Query("mid") long userId, Callback<SeasonListResult> callback);

    /**
     * Takes the same PagedParams as getAttentionAuthorList. It selects the
     * RelativePathWithQueryParams cache key type, where getRecommendBangumi selects RelativePath.
     */
    @RequestConfig(cacheKey = Config.CacheKeyType.RelativePathWithQueryParams, expires = 3000L)
    @GET("/api/friend/fans")
    void getFans(@QueryMap BiliApiService.PagedParams params, Callback<AttentionListResult> callback);
}
