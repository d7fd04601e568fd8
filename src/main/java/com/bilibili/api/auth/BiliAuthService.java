/*
 * Declares account requests: login, login key and token calls, phone registration with SMS captcha
 * checks, password reset, phone binding, account info and logout. Methods that return a value are
 * blocking calls that throw VolleyError, while void methods report through a Callback. Several
 * paths are declared twice, once for each calling style or once with an extra captcha key. The
 * nested AuthResponseProcessor is a JsonResponseParser that passes three response keys through
 * handleField.
 */
package com.bilibili.api.auth;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.bilibili.GiftInfo;
import com.bilibili.JsonResponseParser;
import com.bilibili.LoginKey;
import com.bilibili.LoginResult;
import com.bilibili.api.base.Callback;
import com.bilibili.api.base.Config;
import com.bilibili.api.base.RequestConfig;
import com.bilibili.api.base.http.EndPoint;
import com.bilibili.api.base.http.GET;
import com.bilibili.api.base.http.Query;

import java.util.Map;

public interface BiliAuthService {
	/**
	 * This overload adds a captcha and also fixes permission=ALL in the path. The two-argument
	 * login below sends neither.
	 */
	@RequestConfig(expires = 0)
	@GET("/api/login/v2?permission=ALL")
	LoginResult login(@Query("userid") String uname, @Query("pwd") String pwd,
			@Query("captcha") String captcha) throws VolleyError;

	@RequestConfig(expires = 0)
	@GET("/api/login/v2")
	LoginResult login(@Query("userid") String uname, @Query("pwd") String pwd)
			throws VolleyError;

	@RequestConfig(expires = 0)
	@GET("/api/login/get_key")
	LoginKey getKey() throws VolleyError;

	/**
	 * Sends the given token under access_key and returns the LoginResult built from the reply.
	 */
	@RequestConfig(expires = 0)
	@GET("/api/login/renewToken")
	LoginResult refreshToken(@Query("access_key") String regToken)
			throws VolleyError;

	/**
	 * Uses the same path as the blocking checkToken below, but this form delivers the raw
	 * JSONObject through the callback.
	 */
	@RequestConfig(expires = 0)
	@GET("/api/oauth")
	void checkToken(@Query("access_key") String regToken,
			Callback<JSONObject> callback);

	@RequestConfig(expires = 0)
	@GET("/api/oauth")
	JSONObject checkToken(@Query("access_key") String regToken)
			throws VolleyError;

	@RequestConfig(expires = 0)
	@GET("/api/reg/byTel")
	JSONObject registerByTel(@Query("tel") String phoneNumber,
			@Query("uname") String username, @Query("userpwd") String password,
			@Query("country_id") String countryId, @Query("captcha") String captcha)
			throws VolleyError;

    @RequestConfig(expires = 0)
    @GET("/api/reg/checkTel")
    void checkPhoneNumber(@Query("tel") String phoneNumber, @Query("country_id") String countryId, Callback<Void> callback);

	/**
	 * The registration sendCaptcha path has two overloads, and the second adds a captcha key.
	 * Neither one carries reset_pwd.
	 */
	@RequestConfig(expires = 0)
	@GET("/api/sms/sendCaptcha")
	void registerSendSMSCaptcha(@Query("tel") String phoneNumber, @Query("country_id") String countryId,
								Callback<Void> callback);

    @RequestConfig(expires = 0)
    @GET("/api/sms/sendCaptcha")
    void registerSendSMSCaptcha(@Query("tel") String phoneNumber, @Query("country_id") String countryId, @Query("captcha") String captcha,
                                Callback<Void> callback);

	@RequestConfig(expires = 0)
	@GET("/api/sms/checkCaptcha")
	void registerVerifyCaptcha(@Query("tel") String phoneNumber, @Query("country_id") String countryId, @Query("captcha") String captcha,
							   Callback<Void> callback);

	/**
	 * reset_pwd=1 in the path is what separates these reset calls from the registration calls on
	 * the same sendCaptcha and checkCaptcha paths.
	 */
	@RequestConfig(expires = 0)
	@GET("/api/sms/sendCaptcha?reset_pwd=1")
	void resetPassSendSMSCaptcha(@Query("tel") String phoneNumber,
								Callback<Void> callback);
    @RequestConfig(expires = 0)
    @GET("/api/sms/sendCaptcha?reset_pwd=1")
    void resetPassSendSMSCaptcha(@Query("tel") String phoneNumber, @Query("captcha") String captcha,
                                Callback<Void> callback);
	@RequestConfig(expires = 0)
	@GET("/api/sms/checkCaptcha?reset_pwd=1")
	void resetPassVerifyCaptcha(@Query("tel") String phoneNumber, @Query("captcha") String captcha,
							   Callback<Void> callback);
	@RequestConfig(expires = 0)
	@GET("/api/member/reset")
	JSONObject resetPassword(@Query("tel") String phoneNumber, @Query("pwd") String pwd,
							 @Query("captcha") String captcha) throws VolleyError;

	/**
	 * The value passed as expire goes out under the ts key.
	 */
	@RequestConfig(expires = 0)
	@GET("/api/member/bindPhone")
	void bindPhone(@Query("tel") String phoneNumber, @Query("country_id") String countryId,
                   @Query("captcha") String captcha, @Query("access_key") String accessKey,
                   @Query("ts") String expire, Callback<Void> callback);

    /**
     * This is the only call in the interface that names a separate account host, and it selects
     * the QueryParams cache key type.
     */
    @EndPoint("https://account.bilibili.com")
	@RequestConfig(cacheKey = Config.CacheKeyType.QueryParams, expires = 0)
	@GET("/api/myinfo")
	GiftInfo myInfo(@Query("access_key") String regToken) throws VolleyError;

	@RequestConfig(expires = 0)
	@GET("/api/login/logout")
	void logout(@Query("access_key") String regToken, Callback<Void> callback);

	/**
	 * Runs handleField on attentions, then attention_sp, then last_fav of each parsed object, and
	 * leaves the response headers unused.
	 */
	static class AuthResponseProcessor extends JsonResponseParser {
		@Override
		protected void processResult(JSONObject j, Map<String, String> headers) {
			handleField("attentions", j);
			handleField("attention_sp", j);
			handleField("last_fav", j);
		}
	}
}
