/*
 * Declares the remote HTTP API as an annotated interface. Each method carries its relative path,
 * an optional host override, form or query encoding and a RequestConfig holding cache key kind,
 * expiry, retries and timeout. The nested RequestParams subclasses build the key/value maps passed
 * through @QueryMap or @FieldMap. The two paging bases add page/pagesize or pn/ps and turn a page
 * size of 0 into 20, and their subclasses add optional keys only when the given value is positive
 * or non-empty. Every method except clearVideoHistories delivers its result through a Callback.
 */
package com.bilibili.api;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.android.volley.VolleyError;
import com.bilibili.BuildInfo;
import com.bilibili.LiveRoomList;
import com.bilibili.SpecialInfo;
import com.bilibili.EpisodeVideoList;
import com.bilibili.VideoDetailList;
import com.bilibili.VideoList;
import com.bilibili.api.base.Callback;
import com.bilibili.api.base.Config;
import com.bilibili.api.base.RequestConfig;
import com.bilibili.api.base.http.EndPoint;
import com.bilibili.api.base.http.Field;
import com.bilibili.api.base.http.FieldMap;
import com.bilibili.api.base.http.FormUrlEncoded;
import com.bilibili.api.base.http.GET;
import com.bilibili.api.base.http.POST;
import com.bilibili.api.base.http.Path;
import com.bilibili.api.base.http.Query;
import com.bilibili.api.base.http.QueryMap;
import com.bilibili.api.feedback.BiliFeedbackList;
import com.bilibili.RequestParams;

import java.util.Locale;

public interface BiliApiService {
    /**
     * The query string is fixed in the path, so this call always asks for the first page with 200
     * entries.
     */
    @RequestConfig(expires = 0)
    @GET("/x/v2/history?pn=1&ps=200")
    void getVideoHistoryList(Callback<VideoDetailList> cb);

    /**
     * Overloads getVideoDetails by parameter type: the int form sends a single id query to the
     * default host.
     */
    @GET("/view")
    void getVideoDetails(@Query("id") int id, Callback<BiliVideo> cb);

    /**
     * The AidParams form sends plat and aid to a different host, keys its cache on path plus
     * query, keeps an expiry of 0, sets the no-connection fallback flag and allows 3 retries.
     */
    @RequestConfig(cacheKey = Config.CacheKeyType.RelativePathWithQueryParams, expires = 0, responseCacheIfNoConn = true, maxRetries = 3)
    @GET("/x/v2/view")
    @EndPoint("https://app.bilibili.com")
    void getVideoDetails(@QueryMap AidParams params, Callback<BiliVideoDetail> cb);

    /**
     * The video id goes in a form-encoded body field named aid, not in the query.
     */
    @FormUrlEncoded
    @RequestConfig(expires = 0)
    @POST("/x/v2/history/add")
    void addVideoHistory(@Field("aid") int videoId, Callback<Void> cb);

    @FormUrlEncoded
    @RequestConfig(expires = 0)
    @POST("/x/share/add")
    void addShareHistory(@Field("aid") int videoId, Callback<Void> cb);

    /**
     * Sends both type and id as form fields in one POST body.
     */
    @FormUrlEncoded
    @RequestConfig(expires = 0)
    @POST("/x/share/first")
    void reportFirstShareToday(@Field("type")int type,@Field("id")int id, Callback<Void> callback);


    /**
     * The only call here that returns its parsed response directly instead of through a Callback;
     * failures reach the caller as a thrown VolleyError.
     */
    @POST("/x/v2/history/clear")
    @RequestConfig(expires = 0)
    JSONObject clearVideoHistories() throws VolleyError;


    /**
     * 2 * 60 * 1000L = 120000, which is two minutes when read as milliseconds; the same value
     * recurs on the list and rank calls below.
     */
    @RequestConfig(cacheKey = Config.CacheKeyType.RelativePathWithQueryParams, expires = 2 * 60 * 1000L)
    @GET("/list")
    void getVideoList(@QueryMap VideoListParams params, Callback<VideoList> cb);

    /**
     * The cache key comes from the query parameters only, unlike the other cached calls, which
     * also use the relative path.
     */
    @RequestConfig(cacheKey = Config.CacheKeyType.QueryParams, expires = 2 * 60 * 1000L)
    @EndPoint("http://live.bilibili.com")
    @GET("/api/room_list")
    void getLiveRoomList(@QueryMap LiveRoomListParams params, Callback<LiveRoomList> cb);

    /**
     * Shares the /list path with getVideoList, so the path-plus-query cache key keeps each page,
     * tid and order combination apart.
     */
    @RequestConfig(cacheKey = Config.CacheKeyType.RelativePathWithQueryParams, expires = 2 * 60 * 1000L)
    @GET("/list")
    void getVideoListByTid(@Query("page") int page, @Query("pagesize") int pageSize, @Query("tid") int tid, @Query("order") ListOrder order, Callback<VideoList> cb);

    @RequestConfig(cacheKey = Config.CacheKeyType.RelativePathWithQueryParams, expires = 2 * 60 * 1000L, responseCacheIfNoConn = true)
    @GET("/list")
    void getVideoListByUid(@Query("page") int page, @Query("pagesize") int pageSize, @Query("mid") long mid, Callback<VideoList> cb);

    /**
     * 6 * 60 * 1000L = 360000, so special and episode data stay cached six times longer than the
     * list calls.
     */
    @RequestConfig(cacheKey = Config.CacheKeyType.RelativePathWithQueryParams, expires = 6 * 60 * 1000L, responseCacheIfNoConn = true)
    @GET("/sp")
    void getSpecialInfo(@QueryMap SpecialParams params, Callback<SpecialInfo> cb);

    @RequestConfig(cacheKey = Config.CacheKeyType.RelativePathWithQueryParams, expires = 6 * 60 * 1000L)
    @GET("/spview")
    void getEpisodeVideoList(@QueryMap EpisodeParams params, Callback<EpisodeVideoList> cb);

    @RequestConfig(expires = 0)
    @GET("/x/reply/captcha")
    void getCommentCaptcha(Callback<JSONObject> cb);

    /**
     * Although this is a POST, every argument is sent as a URL query parameter rather than a form
     * field.
     */
    @POST("/x/reply/action")
    @RequestConfig(expires = 0)
    void actionFeedback(@Query("oid") int oid, @Query("type") int type, @Query("rpid") int rpid, @Query("action") int action, Callback<Void> cb);

    @FormUrlEncoded
    @POST("/x/reply/add")
    @RequestConfig(expires = 0)
    void sendFeedback(@FieldMap FeedbackAddParams params, Callback<JSONObject> cb);

    @RequestConfig(cacheKey = Config.CacheKeyType.RelativePathWithQueryParams, expires = 2 * 60 * 1000L)
    @GET("/index/rank/all-03.json")
    void getAllRankVideoList(Callback<VideoList> callback);

    @RequestConfig(cacheKey = Config.CacheKeyType.RelativePathWithQueryParams, expires = 2 * 60 * 1000L)
    @GET("/index/rank/origin-03.json")
    void getOriginRankVideoList(Callback<VideoList> callback);

    @RequestConfig(cacheKey = Config.CacheKeyType.RelativePathWithQueryParams, expires = 2 * 60 * 1000L)
    @GET("/index/rank/all-3-33.json")
    void getBangumiRankVideoList(Callback<VideoList> callback);

    /**
     * The tid value is substituted into the file name; for example, tid 12 requests
     * /index/rank/all-03-12.json.
     */
    @RequestConfig(cacheKey = Config.CacheKeyType.RelativePathWithQueryParams, expires = 2 * 60 * 1000L)
    @GET("/index/rank/all-03-{tid}.json")
    void getCategoryRankVideoList(@Path("tid") int tid, Callback<VideoList> callback);

    /**
     * Sets a 5 * 1000 = 5000 timeout and no expiry, and fixes page 1 with 100 entries in the path.
     */
    @RequestConfig(timeOut = 5 * 1000)
    @EndPoint("http://www.bilibili.com")
    @GET("/index/ding/{tid}.json?page=1&pagesize=100")
    void getIndex(@Path("tid") int tid, Callback<VideoList> callback);

    /**
     * 10 * 1000L = 10000, a much shorter cache life than the full index list.
     */
    @RequestConfig(expires = 10 * 1000L)
    @EndPoint("http://www.bilibili.com")
    @GET("/index/ding/{tid}.json")
    void getSmallIndex(@Path("tid") int tid, Callback<VideoList> callback);

    /**
     * 顶排一些统计的东西啦什么的
     */
    @EndPoint("http://www.bilibili.com")
    @GET("/index/ding-count.json")
    void getIndexCount(Callback<JSONObject> callback);

    /**
     * Has no RequestConfig, so whatever defaults the request layer applies are used.
     */
    @GET("/x/reply/count")
    void getFeedbackCount(@Query("oid") int oid, @Query("type") int type, Callback<JSONObject> callback);

    @RequestConfig(expires = 0)
    @GET("/x/reply")
    void getFeedbackList(@QueryMap FeedbackListParams params, Callback<BiliFeedbackList> callback);

    @RequestConfig(expires = 0)
    @GET("/x/reply/reply")
    void getFeedbackReplyList(@QueryMap FeedbackListParams params, Callback<BiliFeedbackList> callback);

    /**
     * Sets no expiry but falls back to a cached response when there is no connection and retries
     * up to 3 times.
     */
    @RequestConfig(cacheKey = Config.CacheKeyType.RelativePathWithQueryParams, maxRetries = 3, responseCacheIfNoConn = true)
    @GET("/online_list")
    void getOnlineList(@Query("typeid") int typeId, Callback<VideoList> callback);

    /**
     * 1 * 60 * 1000L = 60000, one minute, on a separate app host.
     */
    @RequestConfig(cacheKey = Config.CacheKeyType.RelativePathWithQueryParams, expires = 1 * 60 * 1000L, responseCacheIfNoConn = true)
    @EndPoint("http://app.bilibili.com")
    @GET("/x/region/show/two/old")
    void getHotVideoList(@QueryMap TagListParams params, Callback<VideoList> callback);

    /**
     * addParam takes alternating key and value strings, so this builds plat=0 and aid=<aid>.
     */
    class AidParams extends RequestParams {
        public AidParams(int aid) {
            super(2);
            addParam(
                    "plat", "0",
                    "aid", String.valueOf(aid));
        }
    }

    /**
     * The one-argument form passes -1 for bangumi and season, so only spid is sent; for example,
     * new EpisodeParams(5) yields spid=5 alone.
     */
    class EpisodeParams extends RequestParams {
        public EpisodeParams(int spid) {
            this(-1, spid, -1);
        }

        public EpisodeParams(int bangumiId, int spId, int season_id) {
            // bangumi and season_id are added together, so season_id is sent even when it is -1 as
            // long as bangumiId is positive.
            if (bangumiId > 0) {
                addParam("bangumi", String.valueOf(bangumiId),"season_id",String.valueOf(season_id));
            }

            if (spId > 0) {
                addParam("spid", String.valueOf(spId));
            }
        }
    }


    /**
     * Both keys are optional; tagId 0 with an empty name produces no parameters at all.
     */
    class TagListParams extends RequestParams {
        public TagListParams(int tagId, String tagName) {

            if (tagId > 0) {
                addParam("tid", String.valueOf(tagId));
            }

            if (!TextUtils.isEmpty(tagName)) {
                addParam("tag_name", tagName);
            }
        }
    }

    class SpecialParams extends RequestParams {
        public SpecialParams(int spid) {
            this(spid, null);
        }

        public SpecialParams(String title) {
            this(0, title);
        }

        /**
         * A non-positive spid or an empty or null title is dropped, so SpecialParams(0, "x") sends
         * only title=x.
         */
        public SpecialParams(int spid, String title) {
            if (spid > 0) {
                addParam("spid", String.valueOf(spid));
            }

            if (!TextUtils.isEmpty(title)) {
                addParam("title", title);
            }
        }
    }

    class VideoListParams extends PagedParams {

        public VideoListParams(int page, int tid, ListOrder order) {
            this(page, 0, tid, order);
        }

        /**
         * Each shorter constructor fills defaults and ends in the six-argument one; pageSize 0
         * becomes pagesize=20 in PagedParams.
         */
        public VideoListParams(int page, int pageSize, int tid, ListOrder order) {
            this(page, pageSize, tid, null, order);
        }

        public VideoListParams(int page, int pageSize, int tid, String tags, ListOrder order) {
            this(page, pageSize, tid, tags, false, order);
        }

        public VideoListParams(int page, int pageSize, int tid, String tags, boolean original, ListOrder order) {
            super(page, pageSize);

            // order is dereferenced here, so every constructor except the uid one needs a non-null
            // ListOrder.
            addParam("tid", String.valueOf(tid), "order", order.toString());

            if (!TextUtils.isEmpty(tags)) {
                addParam("tag", tags);
            }

            if (original) {
                addParam("original", "1");
            }
        }

        /**
         * Passes 4 instead of the default 5 to the base and a page size of 0, giving pagesize=20
         * and a mid key with no tid or order.
         */
        public VideoListParams(int page, long uid) {
            super(4, page, 0);

            addParam("mid", String.valueOf(uid));
        }
    }

    class SpaceVideoParams extends PageNumberParams {

        public SpaceVideoParams(int page, int pageSize) {
            super(page, pageSize);

        }

        /**
         * vmid is added only for uid > 0, so a uid of 0 yields a plain paging request.
         */
        public SpaceVideoParams(long uid, int page, int pageSize) {
            super(page, pageSize);
            if (uid > 0) {
                addParam("vmid", String.valueOf(uid));
            }
        }
    }

    /**
     * Uses the page/pagesize key names; PageNumberParams below is the same logic with pn/ps.
     */
    class PagedParams extends RequestParams {

        public PagedParams(int page, int pageSize) {
            this(5, page, pageSize);
        }

        public PagedParams(int type, int page, int pageSize) {
            super(type);

            // Only 0 is replaced: PagedParams(3, 0) gives page=3 and pagesize=20, while a negative
            // size passes through unchanged.
            addParam(
                    "page", String.valueOf(page),
                    "pagesize", pageSize == 0 ? "20" : String.valueOf(pageSize)
            );
        }
    }

    class PageNumberParams extends RequestParams {
        public PageNumberParams(int page, int pageSize) {
            this(5, page, pageSize);
        }

        public PageNumberParams(int type, int page, int pageSize) {
            super(type);

            addParam(
                    "pn", String.valueOf(page),
                    "ps", pageSize == 0 ? "20" : String.valueOf(pageSize)
            );
        }
    }

    class UserPageParams extends PagedParams {

        public UserPageParams(int page, int pageSize) {
            super(page, pageSize);
        }

        /**
         * mid is sent only for a positive uid.
         */
        public UserPageParams(long uid, int page, int pageSize) {
            super(page, pageSize);

            if (uid > 0) {
                addParam("mid", String.valueOf(uid));
            }
        }
    }

    class LiveRoomListParams extends PagedParams {
        public LiveRoomListParams(int page, int pageSize, String order, String keyword, String... status) {
            super(page, pageSize);
            // The key is spelled buld and carries the build number from BuildInfo.
            addParam(
                    "order", order,
                    "buld", String.valueOf(BuildInfo.getBuildNumber())
            );

            if (!TextUtils.isEmpty(keyword)) {
                addParam("keyword", keyword);
            }

            // Joins status values with commas without a trailing one: ("1", "2") gives "1,2", and
            // no values gives an empty status string that is still sent.
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < status.length; i++) {
                sb.append(status[i]);
                if (i < status.length - 1) {
                    sb.append(',');
                }
            }
            addParam("status", sb.toString());
        }
    }

    class FeedbackListParams extends PageNumberParams {

        public FeedbackListParams(int oid, int type, int sort, int root, int page, int pageSize) {
            super(page, pageSize);

            addParam("oid", String.valueOf(oid), "type", String.valueOf(type));
            // sort 0 is a valid value and is sent; only negative values omit it, whereas root must
            // be positive.
            if (sort >= 0) {
                addParam("sort", String.valueOf(sort));
            }
            if (root > 0) {
                addParam("root", String.valueOf(root));
            }
        }

        /**
         * The factories fix the page size at 20 and pass -1 for whichever of sort or root they do
         * not use, so that key is left out.
         */
        public static FeedbackListParams createSorted(int oid, int type, int sort, int page) {
            return new FeedbackListParams(oid, type, sort, -1, page, 20);
        }

        public static FeedbackListParams createForRoot(int oid, int type, int root, int page) {
            return new FeedbackListParams(oid, type, -1, root, page, 20);
        }

        /**
         * Adds nohot=1 on top of a sorted request when hideHot is set.
         */
        public static FeedbackListParams createWithoutHot(int oid, int type, int sort, boolean hideHot, int page, int pageSize) {
            FeedbackListParams params = new FeedbackListParams(oid, type, sort, -1, page, pageSize);

            if (hideHot) {
                params.addParam("nohot", "1");
            }

            return params;
        }
    }

    class FeedbackAddParams extends RequestParams {
        public FeedbackAddParams(int oid, int type, int root, int parent, String at, String message, String code) {
            // message and plat=2 are always added; code, root, parent and at follow only when
            // non-empty or positive.
            addParam("oid", String.valueOf(oid), "type", String.valueOf(type), "message", message, "plat", "2");
            if (!TextUtils.isEmpty(code)) {
                addParam("code", code);
            }

            if (root > 0) {
                addParam("root", String.valueOf(root));
            }

            if (parent > 0) {
                addParam("parent", String.valueOf(parent));
            }

            if (!TextUtils.isEmpty(at)) {
                addParam("at", at);
            }
        }

        public FeedbackAddParams(int oid, int type, int root, int parent, String message, String code) {
            this(oid, type, root, parent, null, message, code);
        }

        /**
         * Resolves to the six-argument constructor with message null, so no reply text is
         * supplied.
         */
        public FeedbackAddParams(int oid, int type, int root, int parent, String code) {
            this(oid, type, root, parent, null, code);
        }

        public FeedbackAddParams(int oid, int type, int root, String code) {
            this(oid, type, root, -1, null, code);
        }

        /**
         * Sends a top-level message: root and parent are -1 and are therefore omitted.
         */
        public FeedbackAddParams(int oid, int type, String message, String code) {
            this(oid, type, -1, -1, null, message, code);
        }
    }

    enum ListOrder {
        DEFAULT, // 默认
        NEW, // 最新
        REVIEW, // 评论数量
        HOT, // 总播放量
        DAMKU, // 弹幕数量
        STOW, // 收藏时间
        COMMENT, // 评论时间
        PROMOTE, // 提拔
        PINYIN; // 拼音

        @Override
        public String toString() {
            return name().toLowerCase(Locale.US);
        }
    }
}
