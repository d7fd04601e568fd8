/*
 * Declares the live room listing request as an annotated interface. getLiveRoomList maps its
 * arguments to query parameters of a GET with expires set to 0 and hands a list of BiliLive to the
 * callback. LiveRoomListRequest is a page-parameter object that adds order, a build number, an
 * optional keyword and a comma-joined status list.
 */
package com.bilibili.tv.ui.live.api;

import android.text.TextUtils;

import com.bilibili.AppInfo;
import com.bilibili.PageParams;
import com.bilibili.api.base.Callback;
import com.bilibili.api.base.RequestConfig;
import com.bilibili.api.base.http.GET;
import com.bilibili.api.base.http.Query;

import java.util.List;

/**
 * 直播接口
 */

public interface BiliLiveApiService {

    /**
     * 功能描述：获取直播频道列表
     *
     * @param callback   回调
     */
    @GET("/mobile/rooms")
    @RequestConfig(expires = 0L)
    void getLiveRoomList(@Query("area_id") int areaId,
                         @Query("tag") String tag,
                               @Query("sort") String sort,
                               @Query("page") int page,
                               Callback<List<BiliLive>> callback);

    class LiveRoomListRequest extends PageParams {
        public LiveRoomListRequest(int pageSize, int pageIndex, String order, String keyword,String... status) {
            super(pageSize, pageIndex);
            putParams("order", order, "buld", String.valueOf(AppInfo.getBuild()));
            // A null or empty keyword leaves the keyword parameter out entirely.
            if (!TextUtils.isEmpty(keyword)) putParams("keyword", keyword);
            // Joins the status values with commas and no trailing comma, so "1","2" gives "1,2".
            // With no values the status parameter is still sent, as an empty string.
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < status.length; ++i) {
                builder.append(status[i]);
                if (i < status.length - 1) {
                    builder.append(',');
                }
            }
            putParams("status", builder.toString());
        }
    }
}
