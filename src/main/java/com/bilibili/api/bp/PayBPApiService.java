/*
 * Declares wallet, coupon, recharge and order calls, plus two helpers they rely on.
 * BPResponseParser lifts a response's data object into its root before the normal JSON parsing
 * runs, and DateRangeParams builds the query map used by the two order-history calls. Every method
 * is asynchronous, returning void and reporting through its Callback.
 */
package com.bilibili.api.bp;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.ParseError;
import com.bilibili.JsonResponseParser;
import com.bilibili.RechargeDenomination;
import com.bilibili.RequestParams;
import com.bilibili.api.base.Callback;
import com.bilibili.api.base.RequestConfig;
import com.bilibili.api.base.http.Field;
import com.bilibili.api.base.http.FormUrlEncoded;
import com.bilibili.api.base.http.GET;
import com.bilibili.api.base.http.POST;
import com.bilibili.api.base.http.Query;
import com.bilibili.api.base.http.QueryMap;
import com.bilibili.api.base.util.ApiError;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public interface PayBPApiService {
	class BPResponseParser extends JsonResponseParser {
		@Override
		protected <T> T parseObject(JSONObject obj, Type type, Map<String, String> headers) throws ParseError, ApiError {
			// Only a data value that is itself a JSON object is merged; arrays or scalars stay
			// under the data key.
			if(obj.containsKey("data")) {
				final Object o = obj.get("data");
				//获取得到的data域盛放若是JSONObject，则合并进基础节点
				if(o instanceof JSONObject) {
					// Root keys with the same name are overwritten, e.g. {code:0,data:{bp:5}}
					// becomes {code:0,bp:5}.
					obj.putAll((Map)obj.remove("data"));
				}
			}
			return super.parseObject(obj, type, headers);
		}
	}

	class DateRangeParams extends RequestParams {
		/**
		 * Shared formatter with day precision, using the JVM's default time zone.
		 */
		final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

		/**
		 * Times are epoch milliseconds; a value of 0 or less leaves that bound out of the query.
		 */
		public DateRangeParams(long beginTime, long endTime, int pageNo, int pageSize) {
			if(beginTime > 0) {
				add("beginTime", DATE_FORMAT.format(new Date(beginTime)));
			}
			if(endTime > 0) {
				add("endTime", DATE_FORMAT.format(new Date(endTime)));
			}
			// 0 means unspecified and becomes 20; e.g. DateRangeParams(3) sends pageNo 3, pageSize
			// 20 and no dates.
			if(pageSize == 0) {
				pageSize = 20;
			}
			// Page fields are always sent, even when pageNo is 0.
			add("pageNo", String.valueOf(pageNo),
					"pageSize", String.valueOf(pageSize));
		}

		public DateRangeParams(long beginTime, long endTime, int pageNo) {
			this(beginTime, endTime, pageNo, 0);
		}

		/**
		 * Page number only: both date bounds omitted and the default page size applied.
		 */
		public DateRangeParams(int pageNo) {
			this(0, 0, pageNo);
		}

		public DateRangeParams(int pageNo, int pageSize) {
			this(0, 0, pageNo, pageSize);
		}
	}

	@RequestConfig(expires = 0L)
	@GET("/api/coupon/get")
	void getCoupon(@Query("activity_id") int activityId, @Query("mid") String mid, @Query("coupon_token") String couponToken, final Callback<JSONObject> callback);

	@RequestConfig(expires = 0L)
	@GET("/api/recharge.denomination")
	void getDenomination(final Callback<RechargeDenomination> callback);

	@RequestConfig(expires = 0L)
	@GET("/api/coupon/wallet")
	void queryCoupon(@Query("activity_id") int activityId, final Callback<UserWallet> callback);

	/**
	 * The only call in this interface without a RequestConfig.
	 */
	@FormUrlEncoded
	@POST("/api/query.order.status")
	void queryOrderStatus(@Field("order_nos") String orderNos, final Callback<JSONObject> callback);

	@RequestConfig(expires = 0L)
	@GET("/api/payOrders")
	void queryPayOrders(@QueryMap DateRangeParams params, final Callback<PayOrderList> callback);

	/**
	 * appId is fixed in the path; paging and date bounds come from the map.
	 */
	@RequestConfig(expires = 0L)
	@GET("/api/rechargeOrders?appId=7")
	void queryRechargeOrders(@QueryMap DateRangeParams params, final Callback<RechargeOrderList> callback);

	@RequestConfig(expires = 0L)
	@GET("/api/user.wallet")
	void queryWallet(final Callback<UserWallet> callback);

	@RequestConfig(expires = 0L)
	@FormUrlEncoded
	@POST("/api/client.quick.pay.do")
	void quickPay(@Field("pay_order_no") String orderNo, final Callback<JSONObject> callback);

	@RequestConfig(expires = 0L)
	@FormUrlEncoded
	@POST("/api/recharge.add")
	void rechargeAdd(@Field("money") float money, @Field("channel_type") int channelType, @Field("pay_order_no") String payOrderNo, final Callback<JSONObject> callback);
}
