/*
 * Declares the theme-skin endpoints: one GET that lists themes into a ThemeList, and three
 * form-encoded POSTs that each send a single id field and pass the raw JSONObject reply to the
 * callback. Every method returns void and reports its result only through its Callback.
 */
package com.bilibili.api.theme;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.ThemeList;
import com.bilibili.api.base.Callback;
import com.bilibili.api.base.RequestConfig;
import com.bilibili.api.base.http.Field;
import com.bilibili.api.base.http.FormUrlEncoded;
import com.bilibili.api.base.http.GET;
import com.bilibili.api.base.http.POST;

public interface BiliThemeApiService {

	@GET("/api/query.skin.list.do")
	@RequestConfig(expires = 0)
	public void getThemeList(Callback<ThemeList> callback);

	@FormUrlEncoded
	@POST("/api/add.skin.order.do")
	@RequestConfig(expires = 0)
	public void addOrder(@Field("id") int id, Callback<JSONObject> callback);

	@FormUrlEncoded
	@POST("/api/cancel.skin.order.do")
	@RequestConfig(expires = 0)
	public void cancelOrder(@Field("id") int id, Callback<JSONObject> callback);

	@FormUrlEncoded
	@POST("/api/renew.skin.order.do")
	@RequestConfig(expires = 0)
	public void renew(@Field("id") int id, Callback<JSONObject> callback);

}
