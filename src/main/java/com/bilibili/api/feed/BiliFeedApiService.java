/*
 * Builds the feed pull request and turns its reply into a FeedListResponse. FeedListParams adds
 * pn, ps and type on top of an optaid handed to the parent, with defaults that depend on which
 * constructor is used. FeedListParser first flattens the page object and drops feed items of
 * unsupported types. It then lets the parent bind the response, computes the page count and
 * converts each item's raw source and content into the classes BiliFeed picks for its type.
 */
package com.bilibili.api.feed;

import android.os.Parcelable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.ParseError;
import com.bilibili.JsonConverter;
import com.bilibili.api.base.Callback;
import com.bilibili.api.base.RequestConfig;
import com.bilibili.api.base.http.GET;
import com.bilibili.api.base.http.QueryMap;
import com.bilibili.RequestParams;
import com.bilibili.FeedListResponse;
import com.bilibili.FeedResponseParser;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public interface BiliFeedApiService {

    @GET("/x/feed/pull") @RequestConfig(expires = 0)
    void pullFeedList(@QueryMap FeedListParams params, Callback<FeedListResponse> cb);

    static class FeedListParams extends RequestParams {

        /**
         * Uses optaid 2 and type ALL; for example, new FeedListParams(1, 0) sends pn=1, ps=20 and
         * type=0.
         */
        public FeedListParams(int pn, int ps) {
            this(2, pn, ps);
        }

        public FeedListParams(int optaid, int pn, int ps) {
            this(optaid, pn, ps, FeedType.ALL);
        }

        /**
         * With a type but no optaid, 3 is used, unlike the 2 of the two-argument form.
         */
        public FeedListParams(int pn, int ps, FeedType type) {
            this(3, pn, ps, type);
        }

        public FeedListParams(int optaid, int pn, int ps, FeedType type) {
            super(optaid);
            // A ps of 0 is sent as 20; any other value, negatives included, is sent as is.
            addParams("pn", String.valueOf(pn), "ps", ps == 0 ? "20" : String.valueOf(ps), "type", type.value);
        }
    }

    static class FeedListParser extends FeedResponseParser {

        @Override
        protected void preprocess(JSONObject resp, Map<String, String> headers) throws ParseError {
            // The page object's entries are copied to the top level before binding. The page key
            // is removed even when its value is not a map, and in that case its data is dropped.
            if (resp.containsKey("page")) {
                Object pageObj = resp.remove("page");
                if (pageObj instanceof Map) {
                    resp.putAll((Map) pageObj);
                }
            }

            Object listJsonObj = resp.get("feeds");
            if (listJsonObj != null && listJsonObj instanceof JSONArray) {
                JSONArray list = ((JSONArray) listJsonObj);
                // Removing an item shifts later items left, so i steps back to recheck the same
                // index. For example, with types [1, 2, 3], the 2 at index 1 is removed, i drops
                // to 0 and then rises to 1, which now holds 3. Null items are kept.
                for (int i = 0; i < list.size(); i++) {
                    JSONObject item = list.getJSONObject(i);
                    if (item != null) {
                        int type = item.a_19("type");
                        if (type != BiliFeed.TYPE_AUTHOR && type != BiliFeed.TYPE_BANGUMI &&
                                type != BiliFeed.TYPE_SPECIAL) {
                            // 只保留稿件、番剧、特别关注类型信息流
                            list.remove(i);
                            i--;
                        }
                    }
                }
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T parseResult(JSONObject resp, Type clazz) throws JSONException {
            T t = super.parseResult(resp, clazz);
            if (t != null && t instanceof FeedListResponse) {
                FeedListResponse tmp = (FeedListResponse) t;
                // The page count is total divided by page size, rounded up in float: a total of 45
                // with a page size of 20 gives 2.25, so 3. A page size of 0 gives Infinity, or NaN
                // if the total is also 0, and the int cast turns these into Integer.MAX_VALUE or
                // 0.
                tmp.mPages = (int) Math.ceil((1f * tmp.mTotal) / tmp.mPageSize);

                List<BiliFeed> listObj = tmp.mList;
                if (listObj != null) {
                    // Items are paired by index with mList, so the feeds array and mList must
                    // share order and length; a shorter mList makes get throw.
                    JSONArray jsonArray = resp.getJSONArray("feeds");
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        BiliFeed feed = listObj.get(i);

                        if (jsonObj != null && feed != null) {
                            Object object = jsonObj.get("source");
                            if (object != null) {
                                Class clazz1 = BiliFeed.getSourceClass(feed.mType);
                                if (clazz1 != null) {
                                    try {
                                        // A conversion failure leaves mSource null instead of
                                        // failing the whole response; content below follows the
                                        // same rule.
                                        feed.mSource = (Parcelable) JsonConverter.convert(object, clazz1);
                                    } catch (JSONException e) {
                                        // leave the source unset
                                    }
                                }
                            }

                            object = jsonObj.get("content");
                            if (object != null) {
                                Class clazz2 = BiliFeed.getContentClass(feed.mType);
                                if (clazz2 != null) {
                                    try {
                                        feed.mContent = (Parcelable) JsonConverter.convert(object, clazz2);
                                    } catch (JSONException e) {
                                        // leave the content unset
                                    }
                                }
                            }
                        }
                    }
                }
            }

            return t;
        }
    }

    /**
     * The values match BiliFeed's type codes, with ALL as 0; value is the string sent as the type
     * parameter.
     */
    static enum FeedType {
        ALL("0"), AUTHOR("1"), TAGS("2"), BANGUMI("3"), PICTURE("4"), SPECIAL("5"), COMMENTS("6");

        public String value;

        FeedType(String value) {
            this.value = value;
        }
    }
}
