/*
 * Declares three request bindings for spid-keyed items: following one, removing an entry by spid
 * and id, and fetching a paged list into SpListResponse. Every call reports through a Callback and
 * sets expires to 0.
 */
package com.bilibili.api.favorite;

import com.bilibili.api.BiliApiService;
import com.bilibili.api.base.Callback;
import com.bilibili.api.base.RequestConfig;
import com.bilibili.api.base.http.GET;
import com.bilibili.api.base.http.Query;
import com.bilibili.api.base.http.QueryMap;
import com.bilibili.SpListResponse;

public interface BiliFavoriteSpApiService {

    @GET("/sp/attention") @RequestConfig(expires = 0)
    void attention(@Query("spid") int spid, Callback<Void> cb);

    @GET("/sp/del") @RequestConfig(expires = 0)
    void delete(@Query("spid") int spid, @Query("id") int aid, Callback<Void> cb);

    /**
     * Only the list call sets retries here: up to 3 attempts with a backoff factor of 1.5.
     */
    @GET("/sp/list") @RequestConfig(backoff = 1.5f, expires = 0, maxRetries = 3)
    void getFavoriteSpList(@QueryMap BiliApiService.PagedParams params, Callback<SpListResponse> cb);
}
