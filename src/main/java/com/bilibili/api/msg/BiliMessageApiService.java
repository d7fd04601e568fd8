/*
 * Declares the chat-room, message and notification endpoints. Methods that take a Callback return
 * void and deliver asynchronously. Methods that return a value and declare VolleyError run
 * synchronously and report failure as that exception. Room lists cache for 5 seconds under their
 * relative path and may be answered from cache with no connection. Message and notification reads
 * set expires to 0, and write calls are form-encoded POSTs.
 */
package com.bilibili.api.msg;

import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.bilibili.ChatMessage;
import com.bilibili.api.BiliNotification;
import com.bilibili.api.base.Callback;
import com.bilibili.api.base.Config;
import com.bilibili.api.base.RequestConfig;
import com.bilibili.api.base.http.Field;
import com.bilibili.api.base.http.FormUrlEncoded;
import com.bilibili.api.base.http.GET;
import com.bilibili.api.base.http.POST;
import com.bilibili.api.base.http.Query;

import java.util.List;

public interface BiliMessageApiService {

    /**
     * Value passed as the direction argument of getMessageList, which is sent as the data_type
     * query.
     */
    int DIRECTION_OLDER = 1;

    int DIRECTION_NEWER = 2;

    @GET("/api/msg/query.room.list.do")
    @RequestConfig(cacheKey = Config.CacheKeyType.RelativePath,
            expires = 5000L,
            responseCacheIfNoConn = true)
    void getRoomList(Callback<List<BiliChatRoom>> callback);

    /**
     * Synchronous form of the room list, with page_size fixed at 100 in the path; the result is an
     * array.
     */
    @GET("/api/msg/query.room.list.do?page_size=100")
    @RequestConfig(cacheKey = Config.CacheKeyType.RelativePath,
            expires = 5000L,
            responseCacheIfNoConn = true)
    BiliChatRoom[] queryRooms() throws VolleyError;

    /**
     * Both openRoom overloads hit the same endpoint: this one sends a member mid, the next sends a
     * room id as rid.
     */
    @FormUrlEncoded
    @POST("/api/msg/query.double.room.do")
    void openRoom(@Field("mid") long mid, Callback<BiliChatRoom> callback);

    @FormUrlEncoded
    @POST("/api/msg/query.double.room.do")
    void openRoom(@Field("rid") String roomId, Callback<BiliChatRoom> callback);

    /**
     * These three calls return the raw JSON reply, so callers must read its fields themselves.
     */
    @FormUrlEncoded
    @POST("/api/msg/disable.room.do")
    JSONObject deleteRoom(@Field("rid") String roomId) throws VolleyError;

    @FormUrlEncoded
    @POST("/api/msg/black.user.do")
    JSONObject blockUser(@Field("mid") long mid) throws VolleyError;

    @FormUrlEncoded
    @POST("/api/msg/cancel.black.user.do")
    JSONObject unblockUser(@Field("mid") long mid) throws VolleyError;

    /**
     * cursor may be null; direction takes DIRECTION_OLDER or DIRECTION_NEWER.
     */
    @GET("/api/msg/query.msg.list.do")
    @RequestConfig(expires = 0)//不做缓存
    List<ChatMessage> getMessageList(@Query("rid") String room_id,
                                     @Query("data_type") int direction,
                                     @Query("cursor") @Nullable String cursor) throws VolleyError;

    /**
     * Allows one retry and a 30-second timeout for sending, longer than the other calls set here.
     */
    @FormUrlEncoded
    @RequestConfig(maxRetries = 1, timeOut = 30 * 1000)
    @POST("/api/msg/send.msg.do")
    JSONObject sendMessage(@Field("rid") String roomId, @Field("msg") String message) throws VolleyError;

    /**
     * Returns the raw JSON counts object synchronously and is never cached.
     */
    @GET("/api/notify/query.notify.count.do")
    @RequestConfig(expires = 0)
    JSONObject getNotificationsCount() throws VolleyError;

    /**
     * Each notification kind has two overloads on the same path, with data_type=1 and page_size=40
     * fixed: one without a cursor and one that adds a cursor query.
     */
    @GET("/api/notify/query.replyme.list.do?data_type=1&page_size=40")
    @RequestConfig(expires = 0)
    void getReplyNotifications(Callback<BiliNotification[]> callback);

    @GET("/api/notify/query.replyme.list.do?data_type=1&page_size=40")
    @RequestConfig(expires = 0)
    void getReplyNotifications(@Query("cursor") String cursor, Callback<BiliNotification[]> callback);

    @GET("/api/notify/query.atme.list.do?data_type=1&page_size=40")
    @RequestConfig(expires = 0)
    void getAtNotifications(Callback<BiliNotification[]> callback);

    @GET("/api/notify/query.atme.list.do?data_type=1&page_size=40")
    @RequestConfig(expires = 0)
    void getAtNotifications(@Query("cursor") String cursor, Callback<BiliNotification[]> callback);

    @GET("/api/notify/query.praiseme.list.do?data_type=1&page_size=40")
    @RequestConfig(expires = 0)
    void getRatingNotifications(Callback<BiliNotification[]> callback);

    @GET("/api/notify/query.praiseme.list.do?data_type=1&page_size=40")
    @RequestConfig(expires = 0)
    void getRatingNotifications(@Query("cursor") String cursor, Callback<BiliNotification[]> callback);

    @GET("/api/notify/query.sysnotify.list.do?data_type=1&page_size=40")
    @RequestConfig(expires = 0)
    void getSysNotifications(Callback<BiliNotification[]> callback);

    @GET("/api/notify/query.sysnotify.list.do?data_type=1&page_size=40")
    @RequestConfig(expires = 0)
    void getSysNotifications(@Query("cursor") String cursor, Callback<BiliNotification[]> callback);
}
