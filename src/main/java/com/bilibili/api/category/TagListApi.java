/*
 * Fetches the hot tag list from a REST endpoint and turns the JSON body into an IndexedResult
 * keyed by integer. fetchTags makes a new TagListApi for each call. loadTags builds the RestClient
 * service on first use per instance, with the custom parser, the base interceptor and a client
 * from HttpClientFactory. The parser drops the map and ts entries, then turns each numerically
 * keyed entry into a list of strings.
 */
package com.bilibili.api.category;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.bilibili.BaseRequestInterceptor;
import com.bilibili.HttpClientFactory;
import com.bilibili.IndexedResult;
import com.bilibili.RestClient;
import com.bilibili.api.base.Callback;
import com.bilibili.api.base.RequestConfig;
import com.bilibili.api.base.http.GET;
import com.bilibili.api.base.parser.NetworkResponseParser;
import com.bilibili.api.base.util.ApiError;

import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TagListApi {
    private Context context;

    private TagListApiService service;

    private TagListApi(Context context) {
        this.context = context;
    }

    void loadTags(Callback<IndexedResult<List<String>>> callback) {
        // Each fetchTags call throws its instance away after one use, so this build runs on every
        // fetch.
        if (service == null) {
            service = new RestClient.ApiBuilder(context)
                    .setEndpoint("http://api.video.example")
                    .setParser(new TagListParser())
                    .setRequestInterceptor(new BaseRequestInterceptor())
                    .setClient(HttpClientFactory.create(context, true))
                    .build()
                    .create(TagListApiService.class);
        }
        service.getTags(callback);
    }

    interface TagListApiService {

        @RequestConfig(expires = 1800000L, responseCacheIfNoConn = true)
        @GET("/tags/hot_tags")
        void getTags(Callback<IndexedResult<List<String>>> callback);

    }

    static class TagListParser implements NetworkResponseParser {

        @Override
        public <T> T toObject(NetworkResponse networkResponse, Type type, Map<String, String> responseHeaders)
                throws ParseError, ApiError {
            try {
                String content = new String(networkResponse.data, Charset.forName("UTF-8"));
                JSONObject jsonObject = JSON.parseObject(content);
                // These entries are removed before sizing and iterating, so they are neither
                // counted in the capacity nor parsed.
                jsonObject.remove("map");
                jsonObject.remove("ts");
                IndexedResult<List<String>> result = new IndexedResult<>(jsonObject.size());
                for (Map.Entry<String, Object> entry : jsonObject.entrySet()) {
                    int key;
                    try {
                        key = Integer.parseInt(entry.getKey());
                    } catch (NumberFormatException e) {
                        // Any other non-numeric key is skipped without error.
                        continue;
                    }
                    Object items = entry.getValue();
                    Object tmp;
                    // An object value is read as an index map: keys 0 to size-1 are looked up in
                    // order and gaps are dropped, so {"0":"a","2":"c"} has size 2, looks up only 0
                    // and 1, and yields [a].
                    if (items instanceof JSONObject) {
                        int size = ((JSONObject) items).size();
                        List<String> list = new ArrayList<>(size);
                        for (int i = 0; i < size; i++) {
                            String obj = ((JSONObject) items).getString(String.valueOf(i));
                            if (obj != null) {
                                list.add(obj);
                            }
                        }
                        tmp = list;
                    } else {
                        // A value that is neither an object nor an array fails this cast, and the
                        // catch below turns the failure into a ParseError.
                        tmp = ((JSONArray) items);
                    }
                    result.put(key, tmp);
                }
                // Clearing the outer object leaves alone the JSONArray values already placed in
                // the result.
                jsonObject.clear();
                return (T) result;
            } catch (Exception e) {
                // Every failure, including a null body or malformed JSON, reaches the caller as a
                // ParseError.
                throw new ParseError(e);
            }
        }

    }

    public static void fetchTags(Context context, Callback<IndexedResult<List<String>>> callback) {
        new TagListApi(context).loadTags(callback);
    }
}
