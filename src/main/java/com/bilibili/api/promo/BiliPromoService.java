/*
 * Declares two promotion requests. The search ranking comes from a separate endpoint host, is
 * cached under the result's object type name for 20 minutes (1200000 ms) and may be answered from
 * cache with no connection. The notice request caches for 60 seconds, using the path-plus-query
 * key type, so each channel value is stored on its own.
 */
package com.bilibili.api.promo;

import com.bilibili.NoticeInfo;
import com.bilibili.SearchRankList;
import com.bilibili.api.base.Callback;
import com.bilibili.api.base.Config;
import com.bilibili.api.base.RequestConfig;
import com.bilibili.api.base.http.EndPoint;
import com.bilibili.api.base.http.GET;
import com.bilibili.api.base.http.Query;

public interface BiliPromoService {

    /**
     * 获取搜索排行榜
     */
    @GET("/main/hotword")
    @EndPoint("http://search-api.example")
    @RequestConfig(cacheKey = Config.CacheKeyType.ObjectTypeName,
                   expires = 1200000L,
                   responseCacheIfNoConn = true)
    void getSearchRanks(Callback<SearchRankList> callback);


    /**
     * 获取公告信息
     */
    @GET("/x/v2/notice?plat=0")
    @RequestConfig(cacheKey = Config.CacheKeyType.RelativePathWithQueryParams,
                   expires = 60000L)
    void getNotice(@Query("channel") String channel, Callback<NoticeInfo> callback);
}
