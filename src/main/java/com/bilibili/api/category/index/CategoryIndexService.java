package com.bilibili.api.category.index;

import com.bilibili.api.base.Callback;
import com.bilibili.api.base.RequestConfig;
import com.bilibili.api.base.http.GET;
import com.bilibili.api.base.http.Query;

import java.util.List;

/**
 * Declares two GET endpoints for category region data, each answered through a callback.
 */
public interface CategoryIndexService {

    /**
     * Sets expires to 2 * 60 * 1000 = 120000 for this request only.
     */
    @GET("/x/v2/show/region")
    @RequestConfig(expires = 2 * 60L * 1000L)
    void getIndex(Callback<List<CategoryIndex>> callback);

    /**
     * @param rid 分区id
     */
    @GET("/x/v2/show/change/region")
    void refreshCategoryAV(@Query("rand") int rand, @Query("rid") int rid, Callback<List<CategoryIndex.CategoryRegion>> callback);
}
