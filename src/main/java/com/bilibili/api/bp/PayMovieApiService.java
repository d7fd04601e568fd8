/*
 * Declares two synchronous form posts that return the parsed JSONObject or throw VolleyError.
 * createOrder also sets two retries; both set timeOut to 10000.
 */
package com.bilibili.api.bp;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.bilibili.api.base.RequestConfig;
import com.bilibili.api.base.http.Field;
import com.bilibili.api.base.http.FormUrlEncoded;
import com.bilibili.api.base.http.POST;

public interface PayMovieApiService{
    @RequestConfig(maxRetries = 2, timeOut = 10000)
    @POST("/api/create_order")
    @FormUrlEncoded
    public JSONObject createOrder(@Field("aid") int aid)throws VolleyError;

    @RequestConfig(timeOut = 10000)
    @POST("/api/pay_success")
    @FormUrlEncoded
    public JSONObject isPaySuccess(@Field("aid") int aid,@Field("order_id") String order_id)throws VolleyError;
}
