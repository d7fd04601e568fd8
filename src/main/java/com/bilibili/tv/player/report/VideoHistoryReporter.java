/*
 * Sends two fire-and-forget watch-history reports for the logged-in account: playback progress,
 * and a plain history entry. Each static method returns silently if the user is not logged in, if
 * the account store or account is missing, or if the id is negative. Otherwise it builds a new
 * client set to async against a fixed base URL and creates a proxy for one of the nested
 * interfaces. It calls that proxy with a callback that only prints errors. The progress call sends
 * the access key as a field, while the history call attaches DefaultParams instead.
 */
package com.bilibili.tv.player.report;

import android.content.Context;

import com.android.volley.VolleyError;
import com.bilibili.AccountState;
import com.bilibili.BiliAccount;
import com.bilibili.BiliAccounts;
import com.bilibili.DefaultParams;
import com.bilibili.ResponseParser;
import com.bilibili.RestClient;
import com.bilibili.SimpleCallback;
import com.bilibili.api.base.Callback;
import com.bilibili.api.base.http.Field;
import com.bilibili.api.base.http.FormUrlEncoded;
import com.bilibili.api.base.http.POST;
import com.bilibili.tv.MainApplication;

public class VideoHistoryReporter {
    /**
     * Argument order differs from the form fields: progress goes to "progress", subType goes to
     * "type", and duration goes to "realtime", which the interface documents as time already
     * played.
     */
    public static void reportProgress(Context context,
                                      int cid, int aid, int subType, long progress, long duration) {
        if (!AccountState.getInstance().isLoggedIn())
            return;
        BiliAccounts biliAccounts = BiliAccounts.get(context);
        if (biliAccounts == null)
            return;
        BiliAccount account = biliAccounts.getAccount();
        if (account == null)
            return;
        String accessKey = account.mAccessKey;
        // cid is only checked after the account lookups. A negative cid skips the request, while
        // aid is sent unchecked.
        if (cid < 0)
            return;
        // A fresh client is built on every call, so nothing is cached between reports.
        new RestClient.Builder(MainApplication.getInstance())
                .baseUrl("https://api.video.example")
                .async(true)
                .parser(new ResponseParser())
                .build()
                .create(Api.class)
                .reportProgress(accessKey, cid, aid, progress, subType, duration, new SimpleCallback<Void>() {
                    // Only onError is overridden, and it just prints the error, so callers are
                    // never told that a report failed.
                    @Override
                    public void onError(VolleyError e) {
                        e.printStackTrace();
                    }
                });
    }

    public static void addHistory(Context context, int aid) {
        if (!AccountState.getInstance().isLoggedIn())
            return;
        BiliAccounts biliAccounts = BiliAccounts.get(context);
        if (biliAccounts == null)
            return ;
        BiliAccount account = biliAccounts.getAccount();
        if (account == null)
            return ;

        if (aid < 0)
            return;
        new RestClient.Builder(MainApplication.getInstance())
                .baseUrl("https://api.video.example")
                .params(DefaultParams.create(context, true))
                .async(true)
                .parser(new ResponseParser())
                .build()
                .create(OldApi.class)
                .addVideoHistory(aid, new SimpleCallback<Void>() {
                    @Override
                    public void onError(VolleyError e) {
                        e.printStackTrace();
                    }
                });
    }


    interface Api {
        /**
         * 播放进度上报接口
         *
         * @param accessKey       ACCESS_KEY
         * @param cid             分P
         * @param aid             AV号
         * @param sec             当前进度
         * @param subType         类型
         * @param realPlayedTime  已经播放的时长
         * @param callback        回调
         */
        @FormUrlEncoded
        @POST("/x/v2/history/report")
        void reportProgress(@Field("access_key") String accessKey,
                            @Field("cid") long cid,
                            @Field("aid") int aid,
                            @Field("progress") long sec,
                            @Field("type") int subType,
                            @Field("realtime") long realPlayedTime,
                            Callback<Void> callback);
    }

    /**
     * Only aid is sent as a field here, so any account parameters must come from the client's
     * params, as addHistory supplies them.
     */
    interface OldApi {
        /**
         * 上报视频历史记录
         *
         * @param aid           AV 号
         * @param callback      回调
         */
        @FormUrlEncoded
        @POST("/x/v2/history/add")
        void addVideoHistory(@Field("aid") int aid, Callback<Void> callback);
    }
}
