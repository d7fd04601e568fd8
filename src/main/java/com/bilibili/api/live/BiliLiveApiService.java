/*
 * Declares the live-streaming HTTP API as annotated methods. Each method names its verb and
 * relative path and binds its arguments as query parameters, form fields or a whole query map.
 * None of them returns its result; the parsed response goes to the Callback passed in, typed with
 * the result class, or with Void when the response carries no data. Callers build arguments such
 * as a SearchQuery or a BiliApiService.PagedParams, call the method, and handle the outcome in the
 * callback.
 */
package com.bilibili.api.live;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.ActivityGift;
import com.bilibili.AttentionCount;
import com.bilibili.BuyGoldInit;
import com.bilibili.BuyGoldOrder;
import com.bilibili.CoinAndSilverPage;
import com.bilibili.CoinExchangeResult;
import com.bilibili.DanmakuColor;
import com.bilibili.DanmuConfig;
import com.bilibili.FansMedalRank;
import com.bilibili.FeedList;
import com.bilibili.FeedRank;
import com.bilibili.FreeSilverAward;
import com.bilibili.FreeSilverSurplus;
import com.bilibili.FreeSilverTask;
import com.bilibili.Gold2SilverPage;
import com.bilibili.IpInfo;
import com.bilibili.LiveHome;
import com.bilibili.OnlineHeartResult;
import com.bilibili.OperationRank;
import com.bilibili.PlayerBagItem;
import com.bilibili.QuickPayResult;
import com.bilibili.RoomHistoryMsg;
import com.bilibili.SearchResult;
import com.bilibili.SendBagResult;
import com.bilibili.SendDaily;
import com.bilibili.SendGiftResult;
import com.bilibili.Silver2CoinResult;
import com.bilibili.TitleItem;
import com.bilibili.UserSeeds;
import com.bilibili.UserTitleList;
import com.bilibili.api.BiliApiService;
import com.bilibili.api.base.Callback;
import com.bilibili.api.base.Config;
import com.bilibili.api.base.RequestConfig;
import com.bilibili.api.base.http.EndPoint;
import com.bilibili.api.base.http.Field;
import com.bilibili.api.base.http.FormUrlEncoded;
import com.bilibili.api.base.http.GET;
import com.bilibili.api.base.http.POST;
import com.bilibili.api.base.http.Query;
import com.bilibili.api.base.http.QueryMap;

import java.util.List;

public interface BiliLiveApiService {
    /**
     * Query map for the search endpoint: the page values go to the PagedParams constructor, and
     * the keyword and type are added as two more entries.
     */
    class SearchQuery extends BiliApiService.PagedParams {
        /**
         * Arguments are not checked here: a null keyword goes into its pair as null, and a null
         * type throws NullPointerException at type.toString().
         */
        public SearchQuery(String keyword, Type type, int page, int pageSize) {
            super(page, pageSize);
            // Each entry is added as a two-element array holding the key and then the value.
            put(new String[]{"keyword", keyword});
            // The type goes through Type.toString, so Type.ROOM is sent as "room" and not as the
            // constant name "ROOM".
            put(new String[]{"type", type.toString()});
        }
    }

    /**
     * Kinds of search target, sent as the type parameter of a SearchQuery.
     */
    public enum Type {
        ALL, ROOM, USER;

        @Override
        public String toString() {
            // name() gives the constant's exact spelling and toLowerCase maps it, so USER becomes
            // "user" and ALL becomes "all", the form the server receives.
            return name().toLowerCase();
        }
    }

    /**
     * 获取直播首页内容
     */
    @RequestConfig(cacheKey = Config.CacheKeyType.RelativePathWithQueryParams, responseCacheIfNoConn = true)
    @GET(value = "/AppIndex/home")
    public void getLiveHome(@Query(value = "scale") String scale, Callback<LiveHome> callback);

    /**
     * 获取直播所有分区信息
     */
    @RequestConfig(cacheKey = Config.CacheKeyType.RelativePath, responseCacheIfNoConn = true)
    @GET(value = "/AppIndex/areas")
    public void getLiveAreas(@Query(value = "scale") String scale, Callback<List<BiliLiveArea>> callback);

    /**
     * 直播分区-标签(二级分区)
     */
    @RequestConfig(expires = 0)
    @GET(value = "/AppIndex/tags")
    public void getLiveTags(Callback<JSONObject> callback);

    /**
     * 直播分区-推荐房间
     *
     * @param area 分区
     */
    @RequestConfig(expires = 0)
    @GET(value = "/AppIndex/dynamic")
    public void getHomeDynamic(@Query(value = "area") String area, Callback<List<BiliLive>> callback);

    /**
     * 获取推荐直播间
     */
    @RequestConfig(expires = 0)
    @GET(value = "/mobile/recommendRooms?count=20")
    public void getLiveRecommends(Callback<List<BiliLive>> callback);

    /**
     * 直播分区房间列表
     *
     * @param areaId 分区ID
     * @param key    标签
     * @param sort   排序
     * @param page   页码
     */
    @RequestConfig(expires = 0)
    @GET(value = "/mobile/rooms")
    public void getLiveRoomList(@Query(value = "area_id") int areaId,
                                @Query(value = "tag") String key,
                                @Query(value = "sort") String sort,
                                @Query(value = "page") int page,
                                Callback<List<BiliLive>> callback);

    /**
     * 直播 获取购买金瓜子页面信息
     */
    @RequestConfig(expires = 0)
    @GET(value = "/AppExchange/buyGold")
    public void buyGoldInit(Callback<BuyGoldInit> callback);

    /**
     * 直播 获取我贡献的礼物
     */
    @RequestConfig(expires = 0)
    @GET(value = "/AppBag/getSendGift")
    public void getReceiveBags(Callback<List<BiliLiveReceiveGift>> callback);

    /**
     * 获取每日赠送的礼物
     */
    @RequestConfig(expires = 0)
    @GET(value = "/AppBag/sendDaily")
    void getSendDaily(Callback<SendDaily> callback);


    /**
     * Sends a SearchQuery as its query map. For new SearchQuery("cat", Type.ALL, 1, 20) the
     * request carries keyword=cat and type=all next to the page entries that PagedParams adds, and
     * the callback receives a SearchResult.
     */
    @RequestConfig(expires = 0)
    @GET(value = "/AppSearch/index")
    public void search(@QueryMap SearchQuery query, Callback<SearchResult> callback);

    /**
     * 获取硬币与银瓜子兑换页信息
     */
    @RequestConfig(expires = 0)
    @GET(value = "/AppExchange/coinAndSilverPage")
    void getCoinAndSilverPage(Callback<CoinAndSilverPage> callback);

    /**
     * 获取金瓜子兑换银瓜子页信息
     */
    @RequestConfig(expires = 0)
    @GET(value = "/AppExchange/gold2silverpage")
    void getGold2SilverPage(Callback<Gold2SilverPage> callback);

    /**
     * 获取IP信息
     */
    @RequestConfig(expires = 0)
    @EndPoint("http://api.example")
    @GET(value = "/ip.json")
    void getIp(Callback<IpInfo> callback);

    /**
     * 金瓜子兑换银瓜子
     *
     * @param goldNum 金瓜子数量
     */
    @RequestConfig(expires = 0)
    @FormUrlEncoded
    @POST(value = "/AppExchange/gold2silver")
    void gold2Silver(@Field(value = "gold") long goldNum, Callback<CoinExchangeResult> callback);

    /**
     * 硬币兑换银瓜子
     *
     * @param coinNum 硬币数量
     */
    @RequestConfig(expires = 0)
    @FormUrlEncoded
    @POST(value = "/AppExchange/coin2silver")
    void coin2Silver(@Field(value = "coin") int coinNum, Callback<CoinExchangeResult> callback);

    /**
     * 购买月费vip
     */
    @RequestConfig(expires = 0)
    @FormUrlEncoded
    @POST(value = "/AppUser/goldBuyVip")
    void buyMonthVip(@Field(value = "num") int bpNum, Callback<Void> callback);

    /**
     * 购买年费vip
     */
    @RequestConfig(expires = 0)
    @FormUrlEncoded
    @POST(value = "/AppUser/goldBuyYearVip")
    void buyYearVip(@Field(value = "num") int bpNum, Callback<Void> callback);

    /**
     * 获取月费vip页面信息
     */
    @RequestConfig(expires = 0)
    @GET(value = "/AppUser/monthVipPage")
    void getMonthVipInit(@Query(value = "scale") String scale, Callback<BiliLiveVipInit> callback);

    /**
     * 获取年费vip页面信息
     */
    @RequestConfig(expires = 0)
    @GET(value = "/AppUser/yearVipPage")
    void getYearVipInit(@Query(value = "scale") String scale, Callback<BiliLiveVipInit> callback);

    /**
     * 设置vip显示状态
     *
     * @param status vip显示状态
     */
    @RequestConfig(expires = 0)
    @FormUrlEncoded
    @POST(value = "/AppUser/setVipViewStatus")
    void setVipViewStatus(@Field(value = "status") int status, Callback<Void> callback);

    /**
     * 直播-快速支付充值接口
     */
    @RequestConfig(expires = 0)
    @GET("/mobile/quickPay")
    public void quickPay(@Query("bpNum") long bpNum, Callback<QuickPayResult> callback);

    /**
     * 直播-快速支付充值接口，带备注
     */
    @RequestConfig(expires = 0)
    @GET("/mobile/quickPay")
    public void quickPayWithRemark(@Query("bpNum") long bpNum, @Query("remark") String remark, Callback<QuickPayResult> callback);

    /**
     * Posts the chosen medal id as the form field medal_id. The Void callback means only success
     * or failure is reported, and cancelMedal reverses it with a GET that takes no arguments.
     */
    @RequestConfig(expires = 0)
    @FormUrlEncoded
    @POST(value = "/AppUser/wearMedal")
    void wearMedal(@Field("medal_id") int medalId, Callback<Void> callback);


    /**
     * Takes no arguments besides the callback and hands back the user's medals as a
     * List<BiliLiveMedal>.
     */
    @RequestConfig(expires = 0)
    @GET(value = "/AppUser/medal")
    void getMedal(Callback<List<BiliLiveMedal>> callback);

    /**
     * APP进入房间调用接口 进入房间获取房间信息状态
     *
     * @param roomId 直播房间id
     */
    @RequestConfig(expires = 0)
    @GET("/AppRoom/index")
    void getRoomInfo(@Query(value = "room_id") int roomId, @Query(value = "buld") String build, @Query(value = "scale") String scale, Callback<BiliLiveRoomInfo> callback);

    /**
     * 获取免费银瓜子剩余信息
     */
    @RequestConfig(expires = 0)
    @GET(value = "/mobile/freeSilverSurplus")
    void getFreeSilverSurplus(Callback<FreeSilverSurplus> callback);

    /**
     * 接口： 获取免费银瓜子心跳信息
     */
    @RequestConfig(expires = 0)
    @GET(value = "/mobile/freeSilverHeart")
    void getFreeSilverHeart(Callback<FreeSilverTask> callback);

    /**
     * 获取免费银瓜子当前宝箱信息
     */
    @RequestConfig(expires = 0)
    @GET(value = "/mobile/freeSilverCurrentTask")
    void getFreeSilverCurrentTask(Callback<FreeSilverTask> callback);

    /**
     * 接口：领取免费银瓜子
     */
    @RequestConfig(expires = 0)
    @GET(value = "/mobile/freeSilverAward")
    void getFreeSilverAward(Callback<FreeSilverAward> callback);


    /**
     * 接口：获取特殊弹幕颜色
     */
    @RequestConfig(expires = 0)
    @GET(value = "/AppUser/danmucolor")
    void getSpecialDanmakuColors(Callback<List<DanmakuColor>> callback);

    /**
     * 接口：发送礼物
     *
     * @param giftId   直播礼物id
     * @param num      直播礼物数量
     * @param anchorId 主播id
     */
    @RequestConfig(expires = 0)
    @GET(value = "/mobile/sendGift")
    void sendGift(@Query(value = "giftId") int giftId, @Query(value = "num") long num, @Query(value = "ruid") long anchorId, @Query(value = "roomid") long roomId, @Query(value = "coinType") String cointType, @Query(value = "rnd") int rnd, Callback<SendGiftResult> callback);


    /**
     * 接口：取消佩戴勋章
     */
    @RequestConfig(expires = 0)
    @GET(value = "/AppUser/canelMedal")
    void cancelMedal(Callback<Void> callback);

    /**
     * 接口：获取购买订单
     */
    @RequestConfig(expires = 0)
    @GET(value = "/appPay/getPayOrder")
    void getBuyGoldOrder(@Query(value = "bpNum") int bpNum, Callback<BuyGoldOrder> callback);


    /**
     * 接口：获取房间弹幕配置
     *
     * @param type 类型
     */
    @RequestConfig(expires = 0)
    @GET(value = "/AppRoom/danmuConfig")
    void getRoomDanmuConfig(@Query(value = "type") String type, Callback<DanmuConfig> callback);

    /**
     * 接口：主播操作榜单的前面几名
     *
     * @param anchorId 房间id
     */
    @RequestConfig(expires = 0)
    @GET(value = "/AppRoom/opTop")
    void getOperationRank(@Query(value = "room_id") int anchorId, @Query(value = "type") String type, @Query(value = "scale") String scale, Callback<OperationRank> callback);

    /**
     * 接口：获取房间粉丝勋章榜单
     *
     * @param roomId 房间id
     */
    @RequestConfig(expires = 0)
    @GET(value = "/AppRoom/medalRankList")
    void getFansMedalRank(@Query(value = "room_id") int roomId, Callback<FansMedalRank> callback);

    /**
     * 接口：投喂榜单的前面几名
     *
     * @param roomId 房间id
     */
    @RequestConfig(expires = 0)
    @GET(value = "/AppRoom/getGiftTop")
    void getFeedRank(@Query(value = "room_id") int roomId, Callback<FeedRank> callback);

    /**
     * 接口：获取历史弹幕
     *
     * @param anchorId 主播的房间id
     */
    @RequestConfig(expires = 0)
    @GET(value = "/AppRoom/msg")
    void getRoomHistoryMsg(@Query(value = "room_id") int anchorId, Callback<RoomHistoryMsg> callback);

    /**
     * 获取用户签到信息
     */
    @RequestConfig(expires = 0)
    @GET(value = "/AppUser/getSignInfo")
    void getSignInfo(@Query(value = "scale") String scale, Callback<BiliLiveSignInfo> callback);

    /**
     * 接口：赠送背包礼物
     *
     * @param giftId    礼物id
     * @param num       礼物数量
     * @param ruid      主播id
     * @param roomid    主播房间id
     * @param timestamp 时间戳
     */
    @RequestConfig(expires = 0)
    @FormUrlEncoded
    @POST(value = "/AppBag/send")
    void sendBags(@Field(value = "giftId") int giftId, @Field(value = "num") int num, @Field(value = "ruid") long ruid, @Field(value = "roomid") long roomid, @Field(value = "timestamp") long timestamp, @Field(value = "bag_id") int bag_id, @Field(value = "rnd") String rand, Callback<SendBagResult> callback);


    /**
     * 直播时心跳包
     *
     * @param roomId 房间id
     */
    @RequestConfig(expires = 0)
    @FormUrlEncoded
    @POST(value = "/mobile/userOnlineHeart")
    void getUserOnlineHeart(@Field(value = "room_id") long roomId, @Field("scale") String scale, Callback<OnlineHeartResult> callback);


    /**
     * 接口：举报直播间
     *
     * @param room_id 举报房间号
     * @param reason  原因
     */
    @RequestConfig(expires = 0)
    @FormUrlEncoded
    @POST(value = "/AppRoom/report")
    public void report(@Field(value = "room_id") int room_id, @Field(value = "reason") String reason, Callback<Void> callback);


    /**
     * 获取用户拥有的礼物列表
     */
    @RequestConfig(expires = 0)
    @GET(value = "/AppBag/playerBag")
    void getPlayerBag(Callback<List<PlayerBagItem>> callback);

    /**
     * 接口：银瓜子兑换硬币
     */
    @RequestConfig(expires = 0)
    @POST(value = "/AppExchange/silver2coin")
    void silver2Coin(Callback<Silver2CoinResult> callback);

    @RequestConfig(expires = 0)
    @GET(value = "/AppFeed/index")
    public void getMyAttentions(@QueryMap BiliApiService.PagedParams queryParams, Callback<FeedList> cb);

    /**
     * 直播 获取我关注的直播间数量
     */
    @RequestConfig(expires = 0)
    @GET(value = "/AppFeed/getnum")
    public void getMyAttentionsNum(Callback<AttentionCount> cb);

    /**
     * 接口：获取历史记录
     */
    @RequestConfig(expires = 0)
    @GET(value = "/AppUser/history")
    public void getHistories(@QueryMap BiliApiService.PagedParams queryParams, Callback<FeedList> cb);

    /**
     * 接口：获取用户信息
     */
    @RequestConfig(expires = 0)
    @GET(value = "/mobile/getUser")
    void getUserSeeds(Callback<UserSeeds> callback);

    /**
     * 直播 获取活动礼物
     *
     * @param roomId 直播房间Id
     */
    @RequestConfig(expires = 0)
    @GET(value = "/AppRoom/activityGift")
    public void getActivityGift(@Query(value = "room_id") long roomId, @Query(value = "scale") String scale, Callback<List<ActivityGift>> cb);

    /**
     * 直播 发送活动礼物
     *
     * @param roomId    直播房间Id
     * @param gift_id   礼物id
     * @param gift_num  礼物数量
     * @param timestamp 时间戳
     */
    @RequestConfig(expires = 0)
    @FormUrlEncoded
    @POST(value = "/YunYing/send")
    void sendActivityGift(@Field(value = "room_id") long roomId, @Field(value = "giftid") int gift_id, @Field(value = "num") int gift_num,
                          @Field(value = "timestamp") long timestamp, Callback<AttentionCount> callback);

    /**
     * 直播 分享活动礼物
     *
     * @param roomId 直播房间Id
     */
    @RequestConfig(expires = 0)
    @GET(value = "/YunYing/share")
    void shareActivityGift(@Query(value = "room_id") long roomId, @Query("scale") String scale, Callback<OnlineHeartResult> callback);

    /**
     * 接口：获取用户头衔列表
     */
    @RequestConfig(expires = 0)
    @GET(value = "/appUser/myTitleList")
    void getUserTitleList(@Query("scale") String scale, Callback<UserTitleList> callback);

    /**
     * 接口：佩戴头衔
     *
     * @param title 头衔
     */
    @RequestConfig(expires = 0)
    @FormUrlEncoded
    @POST(value = "/appUser/wearTitle")
    void wearTitle(@Field("title") String title, Callback<Void> callback);

    /**
     * 接口：获取用户全部头衔
     */
    @RequestConfig(expires = 0)
    @GET(value = "/appUser/getTitle")
    void getAllTitles(@Query("scale") String scale, Callback<List<TitleItem>> callback);

    /**
     * 接口：取消佩戴头衔
     */
    @RequestConfig(expires = 0)
    @GET(value = "/appUser/cancelTitle")
    void cancelTitle(Callback<Void> callback);

}
