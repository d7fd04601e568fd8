/*
 * Declares two paged ranking-list requests: an overall ranking sorted by an order string and a
 * ranking for one region id. Both send pn and ps and deliver a list of BiliRankV2 to an
 * asynchronous callback.
 */
package com.bilibili.tv.ui.ranking;

import com.bilibili.api.base.Callback;
import com.bilibili.api.base.Config;
import com.bilibili.api.base.RequestConfig;
import com.bilibili.api.base.http.GET;
import com.bilibili.api.base.http.Query;
import com.bilibili.tv.api.rank.BiliRankV2;

import java.util.List;

/**
 * Both responses are cached by relative path plus query parameters for 1000 * 60 * 2 ms, that is
 * two minutes, so each distinct order or rid and page combination gets its own cache entry.
 */
public interface RankingApi {

    //获取原创排行榜视频
    @GET("/x/v2/rank")
    @RequestConfig(cacheKey = Config.CacheKeyType.RelativePathWithQueryParams,
            expires = 1000 * 60 * 2)
    void getOriginRankVideoList(@Query("order") String order,
                          @Query("pn") int pageIndex,
                          @Query("ps") int pageSize,
                          Callback<List<BiliRankV2>> listener);

    //获取分区排行榜视频
    @GET("/x/v2/rank/region")
    @RequestConfig(cacheKey = Config.CacheKeyType.RelativePathWithQueryParams,
            expires = 1000 * 60 * 2)
    void getCategoryRankVideoList(@Query("rid") int rid,
                            @Query("pn") int pageIndex,
                            @Query("ps") int pageSize,
                            Callback<List<BiliRankV2>> listener);
}
