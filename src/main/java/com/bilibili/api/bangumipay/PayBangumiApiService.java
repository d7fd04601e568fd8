/*
 * Declares the sponsor payment and ranking HTTP endpoints as annotated interface methods. Each
 * method's annotations give the path, verb, form fields or query map, and its RequestConfig retry,
 * timeout and expiry settings. createPayOrder and paySuccess return the parsed JSONObject and
 * throw VolleyError, while the other three deliver results to a Callback. The nested IdParams and
 * PagedParams build the aid or season_id and paging parameters sent with these calls.
 */
package com.bilibili.api.bangumipay;

import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.bilibili.JsonResponseParser;
import com.bilibili.RequestParams;
import com.bilibili.api.base.Callback;
import com.bilibili.api.base.RequestConfig;
import com.bilibili.api.base.http.Field;
import com.bilibili.api.base.http.FieldMap;
import com.bilibili.api.base.http.FormUrlEncoded;
import com.bilibili.api.base.http.GET;
import com.bilibili.api.base.http.POST;
import com.bilibili.api.base.http.QueryMap;

import java.util.Map;

@SuppressWarnings("unused")
public interface PayBangumiApiService {


    //创建支付订单
    @RequestConfig(
            expires = 0L,
            maxRetries = 2,
            timeOut = 10000
    )
    @FormUrlEncoded
    @POST("/sponsor/pay/create_order")
    JSONObject createPayOrder(@Field("amount") float paymount, @FieldMap IdParams idParams) throws VolleyError;

    //支付成功
    @RequestConfig(
            expires = 0L,
            maxRetries = 2,
            timeOut = 10000
    )
    @FormUrlEncoded
    @POST("/sponsor/pay/pay_success")
    JSONObject paySuccess(@Field("order_id") String orderId) throws VolleyError;


    //sponsor_comment
    @RequestConfig(
            expires = 0L
    )
    @FormUrlEncoded
    @POST("/sponsor/pay/sponsor_comment")
    void sponsorComment(@Field("order_id") String orderId, @Field("comment") String comment, @FieldMap IdParams idParams, Callback<JSONObject> callback);


    /**
     * expires = 0 replaces the 120000 default. The params object sends aid or season_id plus page
     * and pagesize as query parameters.
     */
    @RequestConfig(
            expires = 0L
    )
    @GET("/sponsor/rank/get_sponsor_week_list")
    void getSponsorWeek(@QueryMap PagedParams idParams, Callback<BangumiSponsorRankList> callback);

    /**
     * Takes the same query shape as getSponsorWeek, and both responses map into
     * BangumiSponsorRankList.
     */
    @RequestConfig(
            expires = 0L
    )
    @GET("/sponsor/rank/get_sponsor_total")
    void getSponsorTotal(@QueryMap PagedParams idParams, Callback<BangumiSponsorRankList> callback);


    /**
     * Each constructor puts a single identifier, either aid as a decimal string or season_id.
     */
    static class IdParams extends RequestParams {
        @SuppressWarnings("WeakerAccess")
        public IdParams(int aid) {
            super(1);
            putParams("aid", String.valueOf(aid));
        }

        @SuppressWarnings("WeakerAccess")
        public IdParams(String season_id) {
            super(1);
            putParams("season_id", season_id);
        }

        /**
         * Copies every key of the Bundle through getString, so a key whose value is not a String
         * is sent as null; a null Bundle leaves the params empty.
         */
        public IdParams(Bundle p) {
            if (p == null) return;
            for (String key : p.keySet()) {
                putParams(key, p.getString(key));
            }
        }
    }


    static class PagedParams extends IdParams {
        @SuppressWarnings("WeakerAccess")
        public PagedParams(int aid, int page, int pageSize) {
            super(aid);
            // Zero means unset: PagedParams(42, 0, 0) sends aid=42, page=1, pagesize=20. Negative
            // values pass through unchanged.
            if (pageSize == 0) pageSize = 20;
            if (page == 0) page = 1;
            putParams("page", String.valueOf(page), "pagesize", String.valueOf(pageSize));
        }

        /**
         * Falls back to the page size of 20.
         */
        public PagedParams(int aid, int page) {
            this(aid, page, 20);
        }

        @SuppressWarnings("WeakerAccess")
        public PagedParams(String aid, int page, int pageSize) {
            // This String overload goes to the season_id constructor of IdParams, so the value is
            // sent as season_id.
            super(aid);
            if (pageSize == 0) pageSize = 20;
            if (page == 0) page = 1;
            putParams("page", String.valueOf(page), "pagesize", String.valueOf(pageSize));
        }

        public PagedParams(String season_id, int page) {
            this(season_id, page, 20);
        }
    }

    static class ResultParser extends JsonResponseParser {
        @Override
        protected void processResult(JSONObject result, Map<String, String> headers) {
            // Passes handleFields the single key result, paired with a null entry, together with
            // the parsed body.
            handleFields(new String[]{"result"}, new String[]{null}, result);
        }
    }
}
