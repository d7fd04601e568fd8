/*
 * Declares one GET endpoint for a page of subscribed tags, with TagListParams turning page, size
 * and filter numbers into string query pairs.
 */
package com.bilibili.api.videotag;

import com.bilibili.RequestParams;
import com.bilibili.SubscribeTag;
import com.bilibili.api.base.Callback;
import com.bilibili.api.base.RequestConfig;
import com.bilibili.api.base.http.GET;
import com.bilibili.api.base.http.QueryMap;

import java.util.List;

public interface SubscribeTagService {

    /**
     * An expiry of 0 is set explicitly, where other endpoints here use six minutes.
     */
    @RequestConfig(expires = 0)
    @GET("/x/tag/subscribe/tags")
    void getTagList(@QueryMap TagListParams params, Callback<List<SubscribeTag>> callback);

    class TagListParams extends RequestParams {

        public TagListParams(int pn) {
            // The shorter constructors pass a fixed 5 to the base class. Only the five-argument
            // form lets the caller choose that value.
            super(5);
            putParams("pn", String.valueOf(pn));
        }

        public TagListParams(int pn, int ps) {
            super(5);
            putParams("pn", String.valueOf(pn), "ps", String.valueOf(ps));
        }

        /**
         * All five values are sent as strings without any range check, so zero or negative numbers
         * reach the query unchanged.
         */
        public TagListParams(int mark, int pn, int ps, int vmid, int order) {
            super(mark);
            putParams("pn", String.valueOf(pn), "ps", String.valueOf(ps), "vmid", String.valueOf(vmid), "order",
                    String.valueOf(order));
        }
    }
}
