/*
 * Declares the promo feed endpoints on app.bilibili.com: the full section list, refreshes for
 * recommended, region and live content, dislike, and the notice. dislike uses Retrofit annotations
 * and returns a BiliCall of GeneralResponse, while the others use the project's own http
 * annotations and deliver results through a Callback instead of a return value.
 */
package com.bilibili.api.promo;

import com.bilibili.BiliCall;
import com.bilibili.BiliNotice;
import com.bilibili.api.base.Callback;
import com.bilibili.api.base.Config;
import com.bilibili.api.base.RequestConfig;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.anno.BaseUrl;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

@BaseUrl("https://app.bilibili.com")
public interface BiliPromoV2Service {

    @GET("/x/v2/show/change/dislike")
    BiliCall<GeneralResponse<BiliPromoV2.VideoContent>> dislike(@Query("access_key") String accessKey, @Query("id") String id,
            @Query("goto") String aGoTo);
    
    /**
     * Cached under the relative path plus query parameters for 2*60*1000 ms, which is 2 minutes,
     * and the cached response is served when there is no connection.
     */
    @RequestConfig(cacheKey = Config.CacheKeyType.RelativePathWithQueryParams,responseCacheIfNoConn = true,expires = 2*60*1000L)
    @com.bilibili.api.base.http.GET("/x/v2/show")
    void getPromoList(Callback<List<BiliPromoV2>> callback);
    
    @com.bilibili.api.base.http.GET("/x/v2/show/change")
    void refreshRecommend(@com.bilibili.api.base.http.Query("rand") int mRand, Callback<List<BiliPromoV2.VideoContent>> callback);
    
    @com.bilibili.api.base.http.GET("/x/v2/show/change/region")
    void refreshCategoryAV(@com.bilibili.api.base.http.Query("rand") int mRand, @com.bilibili.api.base.http.Query("rid") int mSettingId, Callback<List<BiliPromoV2.VideoContent>> callback);
    
    @com.bilibili.api.base.http.GET("/x/v2/show/change/live")
    void refreshLive(@com.bilibili.api.base.http.Query("rand") int mRand, Callback<List<BiliPromoV2.LiveContent>> callback);
    
    /**
     * The path already fixes plat=0 and channel is appended as a query; because the cache key
     * includes query parameters, each channel is cached on its own for 60 seconds.
     */
    @RequestConfig(cacheKey = Config.CacheKeyType.RelativePathWithQueryParams,expires = 60 * 1000L)
    @com.bilibili.api.base.http.GET("/x/v2/notice?plat=0")
    void getNotice(@com.bilibili.api.base.http.Query("channel") String channel, Callback<BiliNotice> callback);
}
