/*
 * Declares the member-profile HTTP calls as annotated interface methods. Each method's annotations
 * give the path, the query parameter name and a cache lifetime, and the result arrives through the
 * Callback. Lookups by mid or by user name cache for 30 seconds. The update calls set expires to
 * 0, so they are not cached.
 */
package com.bilibili.api.member;

import com.bilibili.Card;
import com.bilibili.api.base.Callback;
import com.bilibili.api.base.RequestConfig;
import com.bilibili.api.base.http.GET;
import com.bilibili.api.base.http.Query;

public interface BiliMemberApiService {

    @GET("/api/member/getCardByMid")
    @RequestConfig(expires = 30000L)//缓存30秒
    void getCard(@Query("mid") long mid, Callback<Card> callback);

    /**
     * get用户信息
     *
     * @param name 用户名
     */
    @GET("/api/member/getCardByUname")
    @RequestConfig(expires = 30000L)//缓存30秒
    void getCard(@Query("uname") String name, Callback<Card> callback);

    /**
     * The new signature is sent under the query name user_sign, whatever the parameter is called.
     */
    @GET("/api/member/updateSign")
    @RequestConfig(expires = 0)//不缓存
    void modifySignature(@Query("user_sign") String cover, Callback<String> callback);


    @GET("/api/member/updateBirthday")
    @RequestConfig(expires = 0)
    void modifyBirthday(@Query("birthday") String birthday, Callback<Void> callback);

    @GET("/api/member/updateSex")
    @RequestConfig(expires = 0)
    void modifySex(@Query("sex") int sex, Callback<Void> callback);


    @GET("/api/member/updateUname")
    @RequestConfig(expires = 0)
    void modifyUserName(@Query("uname") String uname, Callback<Void> callback);

}
