/*
 * Declares the bp order and rank-list calls as annotated interface methods. Both createOrder
 * overloads post form fields to the same path on a fixed host and return the parsed JSONObject
 * synchronously, throwing VolleyError on failure. getRankList instead returns nothing, names no
 * endpoint of its own, and delivers its result through the callback.
 */
package com.bilibili.api.bp;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.bilibili.api.bangumipay.BangumiSponsorRankList;
import com.bilibili.api.base.Callback;
import com.bilibili.api.base.RequestConfig;
import com.bilibili.api.base.http.EndPoint;
import com.bilibili.api.base.http.Field;
import com.bilibili.api.base.http.FormUrlEncoded;
import com.bilibili.api.base.http.GET;
import com.bilibili.api.base.http.POST;
import com.bilibili.api.base.http.Query;

public interface BPApiService {
	@RequestConfig(expires = 0L)
	@EndPoint("https://api.bilibili.com")
	@POST("/bp/create_order")
	@FormUrlEncoded
	public JSONObject createOrder(@Field("aid") long aid, @Field("bp_num") int bpNum) throws VolleyError;

	/**
	 * Same path as the overload above, but bpNum is sent as text together with an extra message
	 * field.
	 */
	@RequestConfig(expires = 0L)
	@EndPoint("https://api.bilibili.com")
	@POST("/bp/create_order")
	@FormUrlEncoded
	public JSONObject createOrder(@Field("aid") long aid, @Field("bp_num") String bpNum, @Field("message") String message) throws VolleyError;

	@RequestConfig(expires = 0L)
	@GET("/bp/info")
	public void getRankList(@Query("aid") long videoId, final Callback<BangumiSponsorRankList> httpRequestCallback);
}
