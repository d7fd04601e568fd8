package com.bilibili.api.feedback;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.CommentReplyList;
import com.bilibili.RequestParams;
import com.bilibili.api.BiliApiService;
import com.bilibili.api.base.Callback;
import com.bilibili.api.base.RequestConfig;
import com.bilibili.api.base.http.Field;
import com.bilibili.api.base.http.FieldMap;
import com.bilibili.api.base.http.FormUrlEncoded;
import com.bilibili.api.base.http.GET;
import com.bilibili.api.base.http.POST;
import com.bilibili.api.base.http.Query;
import com.bilibili.api.base.http.QueryMap;

public interface BiliCommentApiService {

    @GET("/x/v2/reply/count")
    void getCommentCount(@Query("oid") int oid, @Query("type") int type, Callback<JSONObject> callback);

    @RequestConfig(expires = 0)
    @GET("/x/v2/reply")
    void getCommentList(@QueryMap CommentListParams params, Callback<BiliCommentList> callback);

    @RequestConfig(expires = 0)
    @GET("/x/v2/reply/reply")
    void getReplyList(@QueryMap CommentListParams params, Callback<CommentReplyList> callback);

    @RequestConfig(expires = 0)
    @FormUrlEncoded
    @POST("/x/v2/reply/add")
    void sendComment(@FieldMap SendCommentParams params, Callback<JSONObject> callback);

    @RequestConfig(expires = 0)
    @FormUrlEncoded
    @POST("/x/v2/reply/del")
    void delete(@Field("oid") int oid, @Field("type") int type, @Field("rpid") int rpid, Callback<JSONObject> callback);

    @RequestConfig(expires = 0)
    @FormUrlEncoded
    @POST("/x/v2/reply/action")
    void doCommentAction(@Field("oid") int oid, @Field("type") int type, @Field("rpid") int rpid, @Field("action") int action, Callback<Void> callback);

    @RequestConfig(expires = 0)
    @FormUrlEncoded
    @POST("/x/v2/reply/hate")
    void disagree(@Field("oid") int oid, @Field("type") int type, @Field("rpid") int rpid, @Field("action") int action, Callback<Void> callback);

    @RequestConfig(expires = 0)
    @FormUrlEncoded
    @POST("/x/v2/reply/top")
    void stick(@Field("oid") int oid, @Field("type") int type, @Field("rpid") int rpid, @Field("action") int action, Callback<JSONObject> callback);

    /**
     * Form fields for the add endpoint; oid, type, message and plat "2" are always sent.
     */
    class SendCommentParams extends RequestParams {
        public SendCommentParams(int oid, int type, int root, int parent, String message, String emotion) {
            // Delegates with at set to null, so no "at" field is sent.
            this(oid, type, root, parent, null, message, emotion);
        }

        public SendCommentParams(int oid, int type, int root, int parent, String at, String message, String emotion) {
            putParams("oid", String.valueOf(oid));
            putParams("type", String.valueOf(type));
            putParams("message", message);
            putParams("plat", "2");
            // Optional keys are added only when set: code for a non-empty emotion, root and parent
            // when positive, and at when non-empty. A call with root 0 and parent 0 sends neither
            // key.
            if (!TextUtils.isEmpty(emotion)) {
                putParams("code", emotion);
            }
            if (root > 0) {
                putParams("root", String.valueOf(root));
            }
            if (parent > 0) {
                putParams("parent", String.valueOf(parent));
            }
            if (!TextUtils.isEmpty(at)) {
                putParams("at", at);
            }
        }
    }

    /**
     * Query parameters for the list and reply endpoints; the paging values pn and ps go to
     * PagedParams through the super call.
     */
    class CommentListParams extends BiliApiService.PagedParams {
        public CommentListParams(int oid, int type, int sort, int root, int pn, int ps) {
            super(pn, ps);
            putParams("plat", "2");
            putParams("oid", String.valueOf(oid));
            putParams("type", String.valueOf(type));
            // A negative sort, such as the -1 the factories pass, leaves the sort key out. Root
            // likewise is sent only when positive.
            if (sort >= 0) {
                putParams("sort", String.valueOf(sort));
            }
            if (root > 0) {
                putParams("root", String.valueOf(root));
            }
        }

        /**
         * Fixes the page size at 20 and passes root -1, so no root key is sent.
         */
        public static CommentListParams createSorted(int oid, int type, int sort, int pn) {
            return new CommentListParams(oid, type, sort, -1, pn, 20);
        }

        /**
         * Lets the caller choose the page size; nohot true adds nohot=1, and false adds nothing.
         */
        public static CommentListParams createSortedFiltered(int oid, int type, int sort, boolean nohot, int pn, int ps) {
            CommentListParams params = new CommentListParams(oid, type, sort, -1, pn, ps);
            if (nohot) {
                params.putParams("nohot", "1");
            }
            return params;
        }

        /**
         * Passes sort -1 so no sort key is sent; root is sent only if positive, and the page size
         * is 20.
         */
        public static CommentListParams createByRoot(int oid, int type, int root, int pn) {
            return new CommentListParams(oid, type, -1, root, pn, 20);
        }
    }
}
