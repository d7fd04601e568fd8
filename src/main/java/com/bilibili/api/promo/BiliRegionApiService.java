/*
 * Declares region and index endpoints, the response parsers they can use and the query parameters
 * for the weekend list. JsonResultParser unwraps a "result" member and turns it into the requested
 * object, array or List. IndexResponseParser requires "result" and a "banners" array and passes
 * "result" to remapFields. It then rewrites the image URLs of banners, recommends and news through
 * ImageUrlUtils, using the Context given at construction. WeekendTheaterParams fixes paging and
 * platform values around a caller-supplied cursor.
 */
package com.bilibili.api.promo;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.ParseError;
import com.bilibili.ImageUrlUtils;
import com.bilibili.JsonConverter;
import com.bilibili.JsonResponseParser;
import com.bilibili.MovieIndex;
import com.bilibili.RegionVideoList;
import com.bilibili.RequestParams;
import com.bilibili.WeekendTheaterItem;
import com.bilibili.acs;
import com.bilibili.api.base.Callback;
import com.bilibili.api.base.Config;
import com.bilibili.api.base.RequestConfig;
import com.bilibili.api.base.http.GET;
import com.bilibili.api.base.http.Path;
import com.bilibili.api.base.http.QueryMap;
import com.bilibili.api.base.util.ApiError;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public interface BiliRegionApiService {

    @GET("/api/movie_index_page?device=android")
    void getMovieList(Callback<MovieIndex> callback);

    @GET("/api/fall")
    @RequestConfig
    void getWeekendTheaterList(@QueryMap WeekendTheaterParams params,
                               Callback<List<WeekendTheaterItem>> callback);


    /**
     * tid is placed into the path. Replies are cached under the relative path, may be served with
     * no connection, and allow up to 3 retries.
     */
    @GET("/api/region2/{tid}.json")
    @RequestConfig(cacheKey = Config.CacheKeyType.RelativePath,
            responseCacheIfNoConn = true,
            maxRetries = 3)
    void getVideoList(@Path("tid") int tid,
                      Callback<RegionVideoList> callback);



    class JsonResultParser extends JsonResponseParser {
        /**
         * A "result" object goes to the superclass parser and a "result" array to parseArray. A
         * missing "result" or one of any other kind yields null, not an error.
         */
        @Override
        protected <T> T parseData(JSONObject json, Type dataType, Map<String, String> responseHeaders) throws ParseError, ApiError {
            Object result = json.get("result");
            if (result instanceof JSONObject) {
                return super.parseData((JSONObject) result, dataType, responseHeaders);
            } else if (result instanceof JSONArray) {
                return (T) parseArray((JSONArray) result, dataType, responseHeaders);
            }
            return null;
        }

        /**
         * Picks the element type from dataType. JSONArray returns the array unchanged. A class
         * array or a generic array with a plain class component builds a typed array. List or
         * ArrayList parameterized types build a list. Other parameterized types throw
         * UnsupportedOperationException, and anything else throws IllegalArgumentException.
         */
        protected <T> T parseArray(JSONArray array, Type dataType, Map<String, String> responseHeaders) {
            if (dataType == JSONArray.class) {
                return (T) array;
            }
            int length = array.size();
            Class<?> componentClass = null;
            if (dataType instanceof Class && ((Class) dataType).isArray()) {
                componentClass = ((Class) dataType).getComponentType();
            } else if (dataType instanceof GenericArrayType) {
                Type componentType = ((GenericArrayType) dataType).getGenericComponentType();
                // A generic array whose component is itself generic, such as List<String>[],
                // leaves componentClass null and ends in the IllegalArgumentException below.
                if (componentType instanceof Class) {
                    componentClass = (Class<?>) componentType;
                }
            } else if (dataType instanceof ParameterizedType) {
                Class dataCls = JsonConverter.getRawClass(dataType);
                if (dataCls == List.class || dataCls == ArrayList.class) {
                    Type param = ((ParameterizedType) dataType).getActualTypeArguments()[0];
                    // An empty array returns the shared immutable empty list rather than a new
                    // ArrayList.
                    if (length == 0) {
                        return (T) Collections.emptyList();
                    }
                    List list = new ArrayList(length);
                    for (int idx = 0; idx < length; idx++) {
                        // Each element is converted to the list's single type argument.
                        list.add(JsonConverter.cast(array.get(idx), param, acs.a()));
                    }
                    return (T) list;
                }
                throw new UnsupportedOperationException("unsupported parameterize Type:" + dataType);
            }
            if (componentClass == null) {
                throw new IllegalArgumentException("Type " + dataType + " is not 'array'");
            }
            // Builds a typed array of the right length, e.g. new String[3] for a String[] type and
            // three elements, then fills it by index.
            Object ta = Array.newInstance(componentClass, length);
            acs converter = acs.a();
            for (int idx = 0; idx < length; idx++) {
                Array.set(ta, idx, JsonConverter.cast(array.get(idx), componentClass, converter));
            }
            return (T) ta;
        }
    }

    class IndexResponseParser extends JsonResponseParser {

        Context context;

        public IndexResponseParser(Context context) {
            this.context = context;
        }

        @Override
        protected void preprocess(JSONObject json, Map<String, String> responseHeaders) throws ParseError {
            if (json.containsKey("result")) {
                remapFields(new String[]{"result"}, new String[]{null}, json);
            } else {
                throw new ParseError();
            }
            if (json.containsKey("banners")) {
                Object obj = json.get("banners");
                if (obj instanceof JSONArray) {
                    for (Object item : (JSONArray) obj) {
                        if (item instanceof JSONObject) {
                            convertImgUrl((JSONObject) item);
                        }
                    }
                } else {
                    throw new ParseError();
                }
            } else {
                throw new ParseError();
            }
            Object obj = json.get("recommends");
            if (obj instanceof JSONArray) {
                for (Object item : (JSONArray) obj) {
                    if (item instanceof JSONObject) {
                        convertPicUrl((JSONObject) item);
                    }
                }
            }
            obj = json.get("news");
            if (obj instanceof JSONArray) {
                for (Object item: (JSONArray) obj) {
                    if (item instanceof JSONObject) {
                        convertPicUrl((JSONObject) item);
                    }
                }
            }
        }

        /**
         * Replaces "pic" only when ImageUrlUtils returns a different URL. Any exception leaves the
         * item as it was, so one bad URL does not fail the whole parse.
         */
        private void convertPicUrl(JSONObject object) {
            String sourcePicUrl = object.getString("pic");
            try {
                String banner300Url = ImageUrlUtils.getPicUrl(context, sourcePicUrl);
                if (!TextUtils.equals(sourcePicUrl, banner300Url)) {
                    object.put("pic", banner300Url);
                }
            } catch (Exception ignore) {
            }
        }

        /**
         * Same pattern as convertPicUrl, but for the "img" key through getBannerUrl.
         */
        private void convertImgUrl(JSONObject object) {
            String sourceImgUrl = object.getString("img");
            try {
                String banner300Url = ImageUrlUtils.getBannerUrl(context, sourceImgUrl);
                if (!TextUtils.equals(sourceImgUrl, banner300Url)) {
                    object.put("img", banner300Url);
                }
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Sends pagesize 10, the given cursor, platform and _device set to android, and wid as the
     * string "26".
     */
    class WeekendTheaterParams extends RequestParams {
        public WeekendTheaterParams(String cursor) {
            super();
            add(new String[]{"pagesize", "10"});
            add(new String[]{"cursor", cursor});
            add(new String[]{"platform", "android"});
            add(new String[]{"_device", "android"});
            add(new String[]{"wid", String.valueOf(26)});
        }
    }
}
