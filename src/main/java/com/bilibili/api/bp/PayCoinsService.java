/*
 * Declares coin-paying and coin-history calls, each asynchronous through a Callback, with two
 * RequestParams subclasses that build their query maps. Only queryCoinsList names its own
 * endpoint.
 */
package com.bilibili.api.bp;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.MoneyLogList;
import com.bilibili.RequestParams;
import com.bilibili.VideoList;
import com.bilibili.api.BiliApiService;
import com.bilibili.api.base.Callback;
import com.bilibili.api.base.RequestConfig;
import com.bilibili.api.base.http.EndPoint;
import com.bilibili.api.base.http.GET;
import com.bilibili.api.base.http.QueryMap;

public interface PayCoinsService {
	class CoinParams extends RequestParams {
		public CoinParams(long aid, long mid, int multiply) {
			// 5 matches the five pairs added below.
			super(5);
			// rating is fixed at 100 and ts is the current time in whole seconds, e.g.
			// 1700000000999 ms gives 1700000000.
			add("aid", String.valueOf(aid),
					"rating", "100",
					"mid", String.valueOf(mid),
					"multiply", String.valueOf(multiply),
					"ts", String.valueOf(System.currentTimeMillis() / 1000));
		}

		/**
		 * Defaults multiply to 1.
		 */
		public CoinParams(long aid, long mid) {
			this(aid, mid, 1);
		}
	}

	class VideoListParams extends RequestParams {
		public VideoListParams(long mid) {
			// 4 matches the four pairs added below.
			super(4);
			// Always asks for page 1 of up to 100 entries with ver 2.
			add("mid", String.valueOf(mid),
					"ver", "2",
					"page", "1",
					"pagesize", "100");
		}
	}

	@RequestConfig(expires = 0L)
	@GET("/coins")
	void payCoins(@QueryMap CoinParams coinParams, final Callback<JSONObject> callback);

	@EndPoint("https://account.bilibili.com")
	@GET("/api/log/money")
	void queryCoinsList(@QueryMap BiliApiService.PagedParams pagedParams, final Callback<MoneyLogList> callback);

	@GET("/coins/get_videos")
	void queryPayCoinsVideos(@QueryMap VideoListParams params, final Callback<VideoList> callback);
}
