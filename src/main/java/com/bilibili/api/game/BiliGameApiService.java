/*
 * Declares game-center HTTP calls as annotated interface methods: @GET gives the relative path,
 * each @Query parameter becomes a query-string key, and the typed Callback receives the parsed
 * result instead of a return value. Game detail and related videos each come as two overloads that
 * call the same path but name the game either by numeric gm_ext_id or by Android package name.
 * @RequestConfig sets per-call request options: seven of the nine calls set expires to 0, and the
 * two related-video calls set a cache key type instead.
 */
package com.bilibili.api.game;

import com.bilibili.api.base.Callback;
import com.bilibili.api.base.Config;
import com.bilibili.api.base.RequestConfig;
import com.bilibili.api.base.http.GET;
import com.bilibili.api.base.http.Query;
import com.bilibili.GiftCodeList;
import com.bilibili.RandomGiftCode;
import com.bilibili.GiftCodeResult;
import com.bilibili.OwnedGiftCodeList;
import com.bilibili.RecentPlayList;

public interface BiliGameApiService {

    @GET("/app/android/game/desc/v17")
    @RequestConfig(expires = 0l)
    void gameDetail(@Query("gm_ext_id") int gmExtId, Callback<BiliGameDetail> callback);

    @GET("/app/android/game/desc/v17")
    @RequestConfig(expires = 0l)
    void gameDetail(@Query("android_pkg_name") String pkg, Callback<BiliGameDetail> callback);

    /**
     * page_number is taken as a String, so callers pass the page already formatted; the cache key
     * type includes the query parameters, which lets the game id and the page number tell entries
     * apart.
     */
    @GET("/app/desc/video.page")
    @RequestConfig(cacheKey = Config.CacheKeyType.RelativePathWithQueryParams)
    void gameDetailRelatedVideo(@Query("gm_ext_id") int gmExtId, @Query("page_number") String pageNum, Callback<BiliGameDetail.VideoPage> callback);

    @GET("/app/desc/video.page")
    @RequestConfig(cacheKey = Config.CacheKeyType.RelativePathWithQueryParams)
    void gameDetailRelatedVideo(@Query("android_pkg_name") String pkg, @Query("page_number") String pageNum, Callback<BiliGameDetail.VideoPage> callback);


    @GET("/app/android/user.home")
    @RequestConfig(expires = 0l)
    void getGameCenterInfo(Callback<BiliGameCenterInfo> callback);

    @GET("/app/android/user/recent/play/v17")
    void getUserRecentPlay(@Query("space_uid") long mid, Callback<RecentPlayList> callback);


    /**
     * Fetches a code for one gift (ka_id) of one game (gm_ext_id); the search variant below needs
     * only ka_id.
     */
    @GET("/app/get/code")
    @RequestConfig(expires = 0l)
    void getGameGiftByGet(@Query("gm_ext_id") int gmExtId, @Query("ka_id") int kaId, Callback<GiftCodeResult> callback);

    @GET("/app/android/ka/random_code")
    @RequestConfig(expires = 0l)
    void getGameGiftBySearch(@Query("ka_id") int kaId, Callback<RandomGiftCode> callback);

    @GET("/app/android/ka/user/list")
    @RequestConfig(expires = 0l)
    void getOwnedGiftCode(Callback<OwnedGiftCodeList> callback);

    @GET("/app/android/ka/list")
    @RequestConfig(expires = 0l)
    void gameGiftCenterCodeList(Callback<GiftCodeList> callback);

}
