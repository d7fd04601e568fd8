/*
 * Declares the Retrofit calls for the watch-later list: a paged fetch, deleting one item, clearing
 * everything, and adding an item. Each call takes the access key, as a query parameter on the GET
 * and as a form field on the POSTs, and returns a BiliCall that the caller must execute.
 */
package com.bilibili.api.watchlater;

import com.bilibili.BiliCall;
import com.bilibili.WatchLaterList;
import com.bilibili.okretro.GeneralResponse;
import com.bilibili.okretro.anno.BaseUrl;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

@BaseUrl("https://api.video-site.example")
public interface WatchLaterService {

    /**
     * page and pageSize are sent as the pn and ps query parameters.
     */
    @GET("/x/v2/history/toview")
    BiliCall<GeneralResponse<WatchLaterList>> getWatchLaterList(@Query("access_key") String accessKey, @Query("pn") int page, @Query("ps") int pageSize);

    @FormUrlEncoded
    @POST("/x/v2/history/toview/del")
    BiliCall<GeneralResponse<Void>> deleteItem(@Field("access_key") String accessKey, @Field("aid") String avId, @Field("viewed") boolean viewed);

    /**
     * Unlike the other three calls, clearAll's result type is BiliCall<Void> without the
     * GeneralResponse wrapper.
     */
    @FormUrlEncoded
    @POST("/x/v2/history/toview/clear")
    BiliCall<Void> clearAll(@Field("access_key") String accessKey);

    @FormUrlEncoded
    @POST("/x/v2/history/toview/add")
    BiliCall<GeneralResponse<Void>> add(@Field("access_key") String accessKey, @Field("aid") String avId);
}
