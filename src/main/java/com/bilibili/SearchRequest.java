/*
 * load builds a one-off RestClient for the app host and calls the hot-keyword endpoint with the
 * density query, without blocking. Its inner callback passes cancellation checks and errors
 * straight to the caller's callback. On success it turns the answer's list array into
 * SearchKeyword objects before calling onSuccess.
 */
package com.bilibili;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.bilibili.api.base.Callback;
import com.bilibili.api.base.http.GET;
import com.bilibili.api.base.http.Query;

import java.util.List;

/**
 * The keywords searched most, shown before anything is typed.
 */
public class SearchRequest {
    private static final String APP_HOST = "https://app.bilibili.com";

    interface HotService {
        /**
         * The fixed limit=50 stays in the path, and RestClient appends the density pair after it
         * with &.
         */
        @GET("/x/v2/search/hot?limit=50")
        void getHot(@Query("density") String density, Callback<JSONObject> callback);
    }

    private final Context mContext;
    private final String mDensity;

    /** density names the image size of the keywords' icons. */
    public SearchRequest(Context context, String density) {
        // Only the application context is kept, so a pending request does not hold an activity.
        mContext = context.getApplicationContext();
        mDensity = density;
    }

    public void load(final SearchRequestCallback callback) {
        new RestClient.ApiBuilder(mContext).setEndpoint(APP_HOST).build().create(HotService.class)
                .getHot(mDensity, new Callback<JSONObject>() {
                    @Override
                    public boolean isCancelled() {
                        // The caller is asked at delivery time, so RestClient drops the answer
                        // when the screen went away before it arrived.
                        return callback.isCancelled();
                    }

                    @Override
                    public void onError(com.android.volley.VolleyError error) {
                        callback.onError(error);
                    }

                    @Override
                    public void onSuccess(JSONObject data) {
                        // fastjson maps each element of the list array to a SearchKeyword through
                        // its keyword field.
                        List<SearchKeyword> keywords = data.getJSONArray("list").toJavaList(SearchKeyword.class);
                        callback.onSuccess(keywords);
                    }
                });
    }
}
