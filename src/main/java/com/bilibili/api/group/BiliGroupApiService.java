/*
 * Declares the HTTP endpoints of the community feature as annotated interface methods. Each method
 * names its verb and relative path, and binds its arguments to query parameters, form fields or a
 * whole parameter map. Most methods hand the parsed result to a Callback; the few with a return
 * type return it directly and throw VolleyError instead. The nested parameter classes build those
 * maps: PageParams and each of its subclasses write page_no and page_size before adding search,
 * post-detail or member filters. GroupResponseParser rejects raw bodies that are empty, are not a
 * JSON object or carry a non-zero code, and lifts the data field into the top-level object.
 */
package com.bilibili.api.group;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.bilibili.SimpleResult;
import com.bilibili.api.base.Callback;
import com.bilibili.api.base.Config;
import com.bilibili.api.base.RequestConfig;
import com.bilibili.api.base.http.Field;
import com.bilibili.api.base.http.FormUrlEncoded;
import com.bilibili.api.base.http.GET;
import com.bilibili.api.base.http.POST;
import com.bilibili.api.base.http.Query;
import com.bilibili.api.base.http.QueryMap;
import com.bilibili.api.base.util.ApiError;
import com.bilibili.api.group.community.BiliCommunityDetail;
import com.bilibili.api.group.community.BiliCommunityLv;
import com.bilibili.RequestParams;
import com.bilibili.AdministratorList;
import com.bilibili.ApplyCheckResult;
import com.bilibili.HistoryList;
import com.bilibili.MyInfoResult;
import com.bilibili.PublishedPostList;
import com.bilibili.MyReplyList;
import com.bilibili.UserCountResult;
import com.bilibili.FavoritesList;
import com.bilibili.CategoryList;
import com.bilibili.PostList;
import com.bilibili.CommunityPostList;
import com.bilibili.RecommendCommunityList;
import com.bilibili.CommunitySearchResult;
import com.bilibili.CommunityList;
import com.bilibili.PostDetailResult;
import com.bilibili.ReplyListResult;
import com.bilibili.PostSearchResult;
import com.bilibili.OperationResult;
import com.bilibili.DiscoverBannerList;
import com.bilibili.JsonResponseParser;
import com.bilibili.JsonUtils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Map;

public interface BiliGroupApiService {

    @GET("/api/query.community.group.list.do")
    void getCommunityRecommend(Callback<RecommendCommunityList> callback);

    @GET("/api/query.community.category.list.do")
    @RequestConfig(expires = 3000)
    void searchCategory(Callback<CategoryList> callback);

    /**
     * Search requests take a SearchPageParams map, so the keyword, category and sort order all
     * travel as query parameters beside the paging values.
     */
    @GET("/api/search.community.list.do")
    @RequestConfig(expires = 3000)
    void searchCommunity(@QueryMap SearchPageParams params, Callback<CommunitySearchResult> callback);

    @GET("/api/search.post.list.do")
    @RequestConfig(expires = 3000)
    void searchPost(@QueryMap SearchPageParams params, Callback<PostSearchResult> callback);

    @GET("/api/query.detail.community.do")
    @RequestConfig(expires = 3000)
    void queryCommunityDetail(@Query("community_id") int communityId, Callback<BiliCommunityDetail> callback);

    /**
     * Membership changes set expires to 0 like the other write calls, and they send community_id
     * in the query string even though the verb is POST.
     */
    @POST("/api/join.community.do")
    @RequestConfig(expires = 0)
    void joinCommunity(@Query("community_id") int communityId, Callback<JSONObject> callback);

    /**
     * The ids arrive as one preformatted string, and this is the only field in the interface that
     * sets encodeValue = false.
     */
    @FormUrlEncoded
    @POST("/api/batch.join.community.do")
    @RequestConfig(expires = 0)
    void joinCommunities(@Field(value = "community_ids", encodeValue = false) String communityIds, Callback<JSONObject> callback);

    @GET("/api/query.community.myinfo.do")
    void queryCommunityMyinfo(@Query("mid") long id, Callback<MyInfoResult> callback);

    @POST("/api/cancel.join.community.do")
    @RequestConfig(expires = 0)
    void quitCommunity(@Query("community_id") int communityId, Callback<JSONObject> callback);

    /**
     * The fixed sort_type=1 in the path is combined with the page map and community_id, so callers
     * cannot pick another sort through this method.
     */
    @GET("/api/query.community.post.list.do?sort_type=1")
    @RequestConfig(expires = 3000)
    void queryCommunityPosts(@QueryMap PageParams params, @Query("community_id") int communityId, Callback<CommunityPostList> callback);

    @GET("/api/query.dynamic.post.list.do")
    //动态列表
    @RequestConfig(expires = 3000)
    void queryDynamic(@QueryMap PageParams params, Callback<PostList> callback);

    @RequestConfig(expires = 0)
    @GET("/api/query.chosen.post.list.do")
//发现页精选列表
    void getGroupDiscoverChosenPosts(@Query("page_size") int pageSize, @Query("page_no") int pageNo, Callback<PostList> callback);

    /**
     * Discover-page lists take explicit page_no and page_size values instead of a PageParams map,
     * and the banner list carries the largest expires value in this interface, 2 * 60 * 1000 =
     * 120000.
     */
    @RequestConfig(expires = 2 * 60 * 1000)
    @GET("/api/query.ads.list.do")
//发现页广告
    void getGroupDiscoverBanners(@Query("page_size") int pageSize, @Query("page_no") int pageNo, Callback<DiscoverBannerList> callback);

    @GET("/api/community.user.count.do")
    void queryCommunityUserCount(@Query("community_id") int communityId, Callback<UserCountResult> callback);

    @GET("/api/query.my.community.list.do")
    @RequestConfig(expires = 3000)
    void queryMyCommunityList(@QueryMap PageParams params, @Query("data_type") int dataType, Callback<CommunityList> callback);

    /**
     * Two overloads share this endpoint: this one delivers the role through the callback, and the
     * next returns it directly and reports failure by throwing VolleyError.
     */
    @GET("/api/query.community.user.role.do")
    @RequestConfig(expires = 0)
    void queryUserRole(@Query("community_id") int communityId, Callback<GroupRoleInfo> callback);

    @GET("/api/query.community.user.role.do")
    @RequestConfig(expires = 0)
    GroupRoleInfo queryUserRole(@Query("community_id") int communityId) throws VolleyError;

    /**
     * This is the only method here that sets cacheKey, choosing RelativePathWithQueryParams.
     */
    @GET("/api/query.community.list.do")
//我的所有话题列表
    @RequestConfig(expires = 3000, cacheKey = Config.CacheKeyType.RelativePathWithQueryParams)
    void queryUserCommunityList(@QueryMap PageParams params, @Query("data_type") int dataType, Callback<CommunityList> callback);

    @GET("/api/notify/query.history.list.do")
    void queryMyHistory(@QueryMap PageParams params, Callback<HistoryList> callback);

    @GET("/api/query.myreply.list.do")
    void queryMyreply(@QueryMap PageParams params, @Query("mid") long mid, Callback<MyReplyList> callback);

    @GET("/api/query.published.post.list.do")
    void queryPublishedPosts(@QueryMap PageParams params, @Query("mid") long mid,
                             Callback<PublishedPostList> callback);

    @GET("/api/query.collection.post.list.do")
    void queryFavorites(@QueryMap PageParams params, Callback<FavoritesList> callback);

    @GET("/api/query.detail.post.do")
    @RequestConfig(expires = 0)
    void queryPostDetail(@QueryMap PostDetailParams params, Callback<PostDetailResult> callback);

    /**
     * Hits the same path as queryPostDetail; only the parameter class differs.
     */
    @GET("/api/query.detail.post.do")
    @RequestConfig(expires = 0)
    void queryPostDetailContainPhotoText(@QueryMap PhotoTextPostDetailParams params, Callback<PostDetailResult> callback);

    @GET("/api/query.reply.reply.list.do")
    @RequestConfig(expires = 0)
    void queryPostReplyDetail(@Query("community_id") int communityId, @Query("post_id") int pageId, @Query("reply_id") int replyId, @QueryMap PageParams params, Callback<ReplyListResult> callback);

    /**
     * Identical to queryPostReplyDetail except that the caller also supplies a version query
     * value.
     */
    @GET("/api/query.reply.reply.list.do")
    @RequestConfig(expires = 0)
    void queryPostReplyDetailContainPhotoText(@Query("community_id") int communityId, @Query("post_id") int pageId, @Query("reply_id") int replyId, @Query("version") String version, @QueryMap PageParams params, Callback<ReplyListResult> callback);

    /**
     * Text content travels in the form body while the source value r goes in the query string;
     * this call and the reply calls below set maxRetries 0 and timeOut 10000 on top of expires 0.
     */
    @POST("/api/publish.post.do")
    @RequestConfig(maxRetries = 0, timeOut = 10000, expires = 0)
    @FormUrlEncoded
    //发布讨论
    void publishPost(@Field("community_id") int communityId, @Field("post_title") String postTitle,
                     @Field("post_context") String postContext, @Query("r") int source, Callback<OperationResult> callback);

    @POST("/api/reply.post.do")
    @FormUrlEncoded
    @RequestConfig(maxRetries = 0, timeOut = 10000, expires = 0)
    void replyPost(@Field("community_id") int communityId, @Field("post_id") int postId,
                   @Field("reply_context") String replyContext, @Query("r") int source, Callback<OperationResult> callback);

    @FormUrlEncoded
    @POST("/api/reply.post.reply.do")
    @RequestConfig(maxRetries = 0, timeOut = 10000, expires = 0)
    void replyReply(@Field("community_id") int communityId, @Field("post_id") int postId,
                    @Field("reply_id") int replyId, @Field("reply_context") String replyContext,
                    @Query("r") int source, Callback<OperationResult> callback);

    /**
     * Overload for answering a nested reply: it adds reply_reply_id and otherwise sends the same
     * fields to the same path.
     */
    @FormUrlEncoded
    @POST("/api/reply.post.reply.do")
    @RequestConfig(maxRetries = 0, timeOut = 10000, expires = 0)
    void replyReply(@Field("community_id") int communityId, @Field("post_id") int postId,
                    @Field("reply_id") int replyId, @Field("reply_reply_id") int replyReplyId,
                    @Field("reply_context") String replyContext, @Query("r") int source,
                    Callback<OperationResult> callback);

    @FormUrlEncoded
    @POST("/api/praise.item.do")
    @RequestConfig(expires = 0)
    void praisePost(@Field("data_type") int dataType, @Field("community_id") int communityId,
                    @Field("post_id") int postId, @Field("item_id") int itemId, Callback<OperationResult> callback);

    @FormUrlEncoded
    @POST("/api/manager/pin.post.do")
    @RequestConfig(expires = 0)
    void topPost(@Field("post_id") int postId, @Field("community_id") int communityId, Callback<OperationResult> callback);

    @FormUrlEncoded
    @POST("/api/manager/cancel.pin.post.do")
    @RequestConfig(expires = 0)
    void cancelTopPost(@Field("post_id") int postId, @Field("community_id") int communityId, Callback<OperationResult> callback);

    /**
     * Manager deletions under /api/manager/ carry a del_reason, whereas the author-side deletions
     * further down send only the ids.
     */
    @FormUrlEncoded
    @POST("/api/manager/delete.post.do")
    @RequestConfig(expires = 0)
    void deletePost(@Field("post_id") int postId, @Field("del_reason") String delReason,
                    @Field("community_id") int communityId, Callback<OperationResult> callback);

    @FormUrlEncoded
    @POST("/api/manager/delete.reply.do")
    @RequestConfig(expires = 0)
    void deleteReply(@Field("post_id") int postId, @Field("reply_id") int replyId, @Field("del_reason") String delReason,
                     @Field("community_id") int communityId, Callback<OperationResult> callback);

    @FormUrlEncoded
    @POST("/api/manager/ban.member.do")
    @RequestConfig(expires = 0)
    void banMember(@Field("community_id") int communityId, @Field("member_id") int memberId, @Field("reason") String reason, Callback<OperationResult> callback);

    @FormUrlEncoded
    @POST("/api/manager/delete.reply.reply.do")
    @RequestConfig(expires = 0)
    void deleteInReply(@Field("post_id") int postId,
                       @Field("reply_id") int replyId, @Field("del_reason") String delReason, @Field("community_id") int communityId, Callback<OperationResult> callback);

    @FormUrlEncoded
    @POST("/api/manager/ban.delete.do")
    @RequestConfig(expires = 0)
    void banMemberAndDelete(@Field("community_id") int communityId, @Field("item_type") int dataType, @Field("post_id") int postId,
                            @Field("data_type") int optType,
                            @Field("reason") String reason,
                            @Field("reply_id") int replyId, @Field("reply_reply_id") int feelId,
                            Callback<OperationResult> callback);

    @FormUrlEncoded
    @POST("/api/manager/banAndDelete.post.do")
    @RequestConfig(expires = 0)
    void banMemberAndDeletePost(@Field("community_id") int communityId, @Field("post_id") int postId,

                                @Field("data_type") int optType,
                                @Field("reason") String reason,
                                Callback<OperationResult> callback);

    @FormUrlEncoded
    @POST("/api/delete.post.do")
    @RequestConfig(expires = 0)
    void deletePostByAuthor(@Field("post_id") int postId,
                            @Field("community_id") int communityId, Callback<OperationResult> callback);

    @FormUrlEncoded
    @POST("/api/delete.reply.do")
    @RequestConfig(expires = 0)
    void deleteReplyByAuthor(@Field("post_id") int postId, @Field("reply_id") int replyId,
                             @Field("community_id") int communityId, Callback<OperationResult> callback);

    @FormUrlEncoded
    @POST("/api/delete.reply.reply.do")
    @RequestConfig(expires = 0)
    void deleteInReplyByAuthor(@Field("post_id") int postId,
                               @Field("reply_id") int replyId, @Field("community_id") int communityId, Callback<OperationResult> callback);

    @FormUrlEncoded
    @POST("/api/collect.post.do")
    @RequestConfig(expires = 0)
    void collectPost(@Field("post_id") int postId,
                     @Field("community_id") int communityId, Callback<OperationResult> callback);

    @FormUrlEncoded
    @POST("/api/cancel.collect.post.do")
    @RequestConfig(expires = 0)
    void cancelCollectPost(@Field("post_id") int postId, @Field("community_id") int communityId, Callback<OperationResult> callback);

    @FormUrlEncoded
    @POST("/api/apply.community.do")
    @RequestConfig(expires = 0)
    void applyCommunity(@Field("title") String title, @Field("avatar") String avatar,
                        @Field("reason") String reason, Callback<SimpleResult> callback);

    @GET("/api/check.community.apply.do")
    void checkCommunity(Callback<ApplyCheckResult> callback);

    @GET("/api/check.community.manager.apply.do")
    void checkAdministratorApply(Callback<ApplyCheckResult> callback);

    @FormUrlEncoded
    @POST("/api/apply.community.administrator.do")
    @RequestConfig(expires = 0)
    void applyCommunityAdministrator(@Field("community_id") int communityId, @Field("apply_reason") String applyReason,
                                     @Field("apply_role_id") int apply_role_id, Callback<SimpleResult> callback);

    @GET("/api/query.community.administrator.list.do")
    void queryAdministrators(@Query("community_id") int communityId, Callback<AdministratorList> callback);

    @FormUrlEncoded
    @POST("/api/report.item.do")
    @RequestConfig(expires = 0)
    void reportItem(@Field("community_id") int communityId, @Field("post_id") int postId,
                    @Field("reply_id") int replyId, @Field("reply_reply_id") int replyReplyId,
                    @Field("item_type") int itemType,
                    @Field("data_type") int dataType,
                    @Field("reason") String reason, Callback<OperationResult> callback);

    @FormUrlEncoded
    @POST("/api/manager/update.community.desc.do")
    @RequestConfig(expires = 0)
    void updateCommunityDesc(@Field("community_id") int communityId, @Field("community_desc") String desc, Callback<SimpleResult> callback);

    @FormUrlEncoded
    @POST("/api/manager/update.community.role.name.do")
    @RequestConfig(expires = 0)
    void updateCommunityRoleName(@Field("community_id") int communityId, @Field("role_id") int roleId, @Field("role_name") String roleName, Callback<SimpleResult> callback);

    /**
     * Avatar and background uploads are synchronous. The image goes in img_data as a string form
     * field, the raw JSONObject is returned, and failures are thrown as VolleyError.
     */
    @FormUrlEncoded
    @POST("/api/manager/update.community.avatar.do")
    @RequestConfig(expires = 0)
    JSONObject updateCommunityAvatar(@Field("community_id") int communityId, @Field("img_data") String fileData) throws VolleyError;

    @FormUrlEncoded
    @POST("/api/manager/update.community.bgImg.do")
    @RequestConfig(expires = 0)
    JSONObject updateCommunityBackground(@Field("community_id") int communityId, @Field("img_data") String fileData) throws VolleyError;

    @FormUrlEncoded
    @POST("/api/manager/black.member.do")
    @RequestConfig(expires = 0)
    void blackMember(@Field("community_id") int communityId, @Field("username") String username, @Field("reason") String reason, Callback<OperationResult> callback);

    /**
     * Removing an administrator needs an sms_code form field; getSmsCode below requests a code for
     * a given data_type.
     */
    @FormUrlEncoded
    @POST("/api/manager/cancel.community.administrator.do")
    @RequestConfig(expires = 0)
    void cancelCommunityAdministrator(@Field("community_id") int communityId, @Field("sms_code") String smsCode,
                                      Callback<SimpleResult> callback);

    @GET("/api/apply/sms.code.do")
    void getSmsCode(@Query("data_type") int dataType, Callback<SimpleResult> callback);

    @FormUrlEncoded
    @POST("/api/manager/update.community.member.name.do")
    @RequestConfig(expires = 0)
    void updateCommunityMemberName(@Field("community_id") int communityId, @Field("name") String name, Callback<SimpleResult> callback);

    @FormUrlEncoded
    @POST("/api/manager/update.community.post.name.do")
    @RequestConfig(expires = 0)
    void updateCommunityPostName(@Field("community_id") int communityId, @Field("name") String name, Callback<SimpleResult> callback);

    @RequestConfig(expires = 0)
    @GET("/api/joined.community.count.do")
    void queryJoinedCommunityCount(Callback<JSONObject> callback);

    @RequestConfig(expires = 0)
    @FormUrlEncoded
    @POST("/api/check.level.do")
    void getApplyGroupPermission(@Field("operate") String operate, Callback<BiliCommunityLv> callback) throws VolleyError;

    @RequestConfig(expires = 0)
    @FormUrlEncoded
    @POST("/api/community.sign.in.do")
    void postSign(@Field("community_id") int communityId, Callback<JSONObject> callback);

    /**
     * Query map for the community and post searches. Paging comes from PageParams, data_type is
     * then set from the sort order, and keyword and category_id are added only when supplied.
     */
    class SearchPageParams extends PageParams {

        /**
         * Keyword search: categoryId -1 keeps category_id out of the map, and 5 is forwarded as
         * the first PageParams argument.
         */
        public SearchPageParams(SortType sortType, String keyword, int pageNo, int pageSize) {
            this(sortType, keyword, -1, 5, pageNo, pageSize);
        }

        /**
         * Category browse: a null keyword fails the isEmpty check, so only category_id is added.
         */
        public SearchPageParams(SortType sortType, int categoryId, int pageNo, int pageSize) {
            this(sortType, null, categoryId, 5, pageNo, pageSize);
        }

        /**
         * dataType is passed on to PageParams, which forwards it to RequestParams. The data_type
         * query value itself comes from sortType; for example, CREATE_TIME gives data_type=2.
         */
        public SearchPageParams(SortType sortType, String keyword, int categoryId, int dataType, int pageNo, int pageSize) {
            super(dataType, pageNo, pageSize);
            addParams("data_type", sortType.getValue());
            if (!TextUtils.isEmpty(keyword)) {
                addParams("keyword", keyword);
            }
            // -1 is the sentinel for no category; any other value, including 0, is sent.
            if (categoryId != -1) {
                addParams("category_id", String.valueOf(categoryId));
            }
        }

        /**
         * Each constant carries the wire value sent as data_type and a second string returned by
         * getName.
         */
        public enum SortType implements Serializable {
            DEFAULT("1", "dynamic"),
            CREATE_TIME("2", "new_create");
            String value;
            String name;

            SortType(String value, String name) {
                this.value = value;
                this.name = name;
            }

            public String getValue() {
                return value;
            }

            public String getName() {
                return name;
            }
        }
    }

    /**
     * Query map for a post detail page: community, post, look_landlord and reverse, plus reply
     * anchors when they are positive.
     */
    class PostDetailParams extends PageParams {

        /**
         * Defaults to look_landlord=1 and reverse=1, with pageSize 0 (giving page_size 20) and no
         * reply ids.
         */
        public PostDetailParams(int communityId, int postId, int pageNo) {
            this(communityId, postId, 1, 1, pageNo, 0, -1, -1);
        }

        /**
         * Arguments arrive as pageNo, lookLandLord, reverse and are reordered here to match the
         * full constructor's order of lookLandLord, reverse, pageNo.
         */
        public PostDetailParams(int communityId, int postId, int pageNo, int lookLandLord, int reverse) {
            this(communityId, postId, lookLandLord, reverse, pageNo, 0, -1, -1);
        }

        public PostDetailParams(int communityId, int postId, int lookLandLord, int reverse,
                                int pageNo, int pageSize, int replyId, int replyReplyId) {
            // Resolves to PageParams(5, pageNo, pageSize), so page_no and page_size are already in
            // the map before the post fields are added.
            super(pageNo, pageSize);
            // Called with alternating keys and values; reply_reply_page_size is fixed at 3 for
            // every detail request.
            addParams("community_id", String.valueOf(communityId), "post_id", String.valueOf(postId),
                    "reply_reply_page_size", "3",
                    "look_landlord", String.valueOf(lookLandLord), "reverse", String.valueOf(reverse));
            // Ids of 0 or below, such as the -1 default, are left out of the query.
            if (replyId > 0) {
                addParams("reply_id", String.valueOf(replyId));
            }
            if (replyReplyId > 0) {
                addParams("reply_reply_id", String.valueOf(replyReplyId));
            }
        }
    }

    /**
     * Builds the same key-value pairs as PostDetailParams plus version=1.0.1, and
     * queryPostDetailContainPhotoText takes it as its map.
     */
    class PhotoTextPostDetailParams extends PageParams {

        public PhotoTextPostDetailParams(int communityId, int postId, int pageNo) {
            this(communityId, postId, 1, 1, pageNo, 0, -1, -1);
        }

        public PhotoTextPostDetailParams(int communityId, int postId, int pageNo, int lookLandLord, int reverse) {
            this(communityId, postId, lookLandLord, reverse, pageNo, 0, -1, -1);
        }

        public PhotoTextPostDetailParams(int communityId, int postId, int lookLandLord, int reverse,
                                         int pageNo, int pageSize, int replyId, int replyReplyId) {
            super(pageNo, pageSize);
            addParams("community_id", String.valueOf(communityId), "post_id", String.valueOf(postId),
                    "reply_reply_page_size", "3",
                    "look_landlord", String.valueOf(lookLandLord), "reverse", String.valueOf(reverse),
                    "version", "1.0.1");
        }
    }

    /**
     * Page map optionally tied to one member. The short form forwards 5 as the first PageParams
     * argument, and mid is added only when it is above 0, so a mid of 0 sends no mid at all.
     */
    class MemberPostListParams extends PageParams {
        public MemberPostListParams(long mid, int pageNo, int pageSize) {
            this(mid, 5, pageNo, pageSize);
        }

        public MemberPostListParams(long mid, int dataType, int pageNo, int pageSize) {
            super(dataType, pageNo, pageSize);
            if (mid > 0) {
                addParams("mid", String.valueOf(mid));
            }
        }
    }

    /**
     * Non-paged map holding only group_id, built with 1 as the RequestParams argument rather than
     * the 5 the paged defaults use.
     */
    class GroupIdParams extends RequestParams {

        public GroupIdParams(int groupId) {
            super(1);
            addParams("group_id", String.valueOf(groupId));
        }
    }

    @GET("/api/query.community.list.by.group.do")
    void searchCommunitiesById(@QueryMap GroupIdParams params, Callback<CommunityList> callback);

    /**
     * Base for the paged query maps. Every constructor chains to the three-argument form, which
     * forwards the first value to RequestParams and then writes page_no and page_size.
     */
    class PageParams extends RequestParams {

        /**
         * Omitting pageSize stores 0, which the full constructor turns into 20.
         */
        public PageParams(int pageNo) {
            this(5, pageNo, 0);
        }

        public PageParams(int pageNo, int pageSize) {
            this(5, pageNo, pageSize);
        }

        public PageParams(int platform, int pageNo, int pageSize) {
            super(platform);
            // A pageSize of 0 means the default, so PageParams(3) yields page_no=3 and
            // page_size=20. Any other value, even a negative one, is sent as given.
            addParams("page_no", String.valueOf(pageNo), "page_size", (pageSize == 0 ? "20" : String.valueOf(pageSize)));
        }
    }

    /**
     * Parser for this API's envelope, which has code, message and data at the top level.
     */
    class GroupResponseParser extends JsonResponseParser {

        @Override
        protected void unwrapDataField(JSONObject json, Map<String, String> header) throws ParseError {
            // A null object, or one without a data key, is left untouched.
            if (json == null || !json.containsKey("data")) {
                return;
            }
            // Removing data before merging lifts its keys one level up. For
            // {"code":0,"data":{"id":5}} the result is {"code":0,"id":5}, and a key named code
            // inside data would overwrite the envelope's code. Arrays are passed on with the key
            // "result", and other values with the key "data".
            Object dataEle = json.remove("data");
            if (dataEle instanceof JSONObject) {
                json.putAll((JSONObject) dataEle);
            } else if (dataEle instanceof JSONArray) {
                json.a("result", dataEle);
            } else {
                json.a("data", dataEle);
            }
        }

        /**
         * Checks the raw body in order: empty text, non-object JSON and a non-zero code each stop
         * parsing before the base class maps the object to the requested type.
         */
        @Override
        protected <T> T parseResponse(String responseString, Type type, Map<String, String> header)
                throws ParseError, ApiError {
            if (TextUtils.isEmpty(responseString)) {
                throw new ParseError();
            }
            // A body that parses to a JSON array or a primitive is rejected the same way as an
            // empty one.
            Object entity = JsonUtils.parse(responseString);
            if (!(entity instanceof JSONObject)) {
                throw new ParseError();
            }
            JSONObject json = (JSONObject) entity;
            int code = json.a_19("code");
            // Any non-zero code, for example -404, becomes an API error built from the code and
            // the message field, so the typed result is produced only for code 0.
            if (code != 0) {
                //noinspection ThrowableResultOfMethodCallIgnored
                throw createApiError(code, json.a_28("message"));
            }
            return super.parseJsonObject(json, type, header);
        }

    }
}
