/*
 * Declares a single endpoint that fetches hot search ranks from app.bilibili.com, with limit=50
 * fixed in the path.
 */
package com.bilibili.api.search;

import com.bilibili.BiliCall;
import com.bilibili.SearchRanks;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.anno.BaseUrl;
import com.bilibili.okretro.anno.CacheControl;

import retrofit2.http.GET;

@BaseUrl("https://app.bilibili.com")
public interface SearchRankApiService {
    /**
     * 20*60*1000 ms sets a cache lifetime of 20 minutes.
     */
    @CacheControl(20 * 60 * 1000L)
    @GET("/x/v2/search/hot?limit=50")
    BiliCall<GeneralResponse<SearchRanks>> getSearchRanks();
}
