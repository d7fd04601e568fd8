/*
 * Declares the account-info GET request as annotated interface methods, with a fixed endpoint and
 * path and the access key as a query parameter. It also supplies a JSON filter for the response.
 */
package com.bilibili.api.auth;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.bilibili.AccountInfo;
import com.bilibili.JsonFilter;
import com.bilibili.api.base.Config;
import com.bilibili.api.base.RequestConfig;
import com.bilibili.api.base.http.EndPoint;
import com.bilibili.api.base.http.GET;
import com.bilibili.api.base.http.Query;

import java.util.Map;

public interface BiliAccountService {
    class AccountInfoFilter extends JsonFilter {
        @Override
        protected void filterFields(JSONObject jsonObject, Map<String, String> map) {
            filterField("attentions", jsonObject);
            filterField("attention_sp", jsonObject);
            filterField("last_fav", jsonObject);
        }
    }

    @RequestConfig(cacheKey = Config.CacheKeyType.QueryParams, expires = 0L)
    @EndPoint("https://account.bilibili.com")
    @GET("/api/myinfo/v2")
    AccountInfo myInfo(@Query("access_key") String str) throws VolleyError;

    /**
     * Same request as the one above, with a case_from query parameter added.
     */
    @RequestConfig(cacheKey = Config.CacheKeyType.QueryParams, expires = 0L)
    @EndPoint("https://account.bilibili.com")
    @GET("/api/myinfo/v2")
    AccountInfo myInfo(@Query("access_key") String str, @Query("case_from") String str2) throws VolleyError;
}
