/*
 * Groups the search request declarations with a parser for keyword suggestions. searchAll sends a
 * SearchParams map to /x/v2/search and delivers a BiliSearchResultAllNew to a callback, while
 * suggest is a blocking call that throws VolleyError on failure. SuggestResponseParser checks the
 * response code, then gathers up-user, bangumi and tag entries into a TreeSet ordered and
 * de-duplicated by its comparator. It returns them as an ArrayList and wraps exceptions raised
 * while parsing in ParseError.
 */
package com.bilibili.tv.ui.search.api;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.bilibili.RequestParams;
import com.bilibili.api.base.Callback;
import com.bilibili.api.base.Config;
import com.bilibili.api.base.RequestConfig;
import com.bilibili.api.base.http.GET;
import com.bilibili.api.base.http.Query;
import com.bilibili.api.base.http.QueryMap;
import com.bilibili.api.base.parser.NetworkResponseParser;
import com.bilibili.api.base.util.ApiError;
import com.bilibili.api.search.BiliSearchSuggest;

import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class SearchApi {
    public interface SearchApiService {
        @GET("/x/v2/search")
        @RequestConfig(cacheKey = Config.CacheKeyType.RelativePathWithQueryParams)
        void searchAll(@QueryMap SearchParams params, Callback<BiliSearchResultAllNew> listener);
    }

    /**
     * All values are sent as strings: page as pn, a fixed page size of 20 as ps, the keyword, and
     * the numeric type.
     */
    public static class TypeSearchParams extends RequestParams {
        public TypeSearchParams(String keyword, int page, int type) {
            putParams("pn", String.valueOf(page));
            putParams("ps", String.valueOf(20));
            putParams("keyword", keyword);
            putParams("type", String.valueOf(type));
        }
    }

    /**
     * The two-argument form sends pn, ps=20, keyword and duration=0, and omits order and rid.
     */
    public static class SearchParams extends RequestParams {
        public SearchParams(String keyword, int page) {
            this(keyword, page, null, 0, 0);
        }

        /**
         * duration is always sent, order only when non-null, and rid only when greater than zero,
         * so rid 0 means no region filter.
         */
        public SearchParams(String keyword, int page, String order, int duration, int rid) {
            putParams("pn", String.valueOf(page));
            putParams("ps", String.valueOf(20));
            putParams("keyword", keyword);
            putParams("duration", String.valueOf(duration));
            if (order != null) {
                putParams("order", order);
            }
            if (rid > 0) {
                putParams("rid", String.valueOf(rid));
            }
        }
    }

    public interface SuggestApiService {
        /**
         * type=accurate is fixed in the path, and the keyword is added as a query parameter.
         */
        @GET("/x/v2/search/suggest?type=accurate")
        List<BiliSearchSuggest> suggest(@Query("keyword") String keyword) throws VolleyError;
    }

    public static class SuggestResponseParser implements NetworkResponseParser {

        /**
         * Sorts by suggestion type first, then within one type treats equal names as the same
         * entry, which the TreeSet then drops, and otherwise orders by ref. For example, two TAG
         * entries named abc at refs 0 and 3 compare as 0, so only the first added is kept. The
         * same name under different types survives.
         */
        private static Comparator<BiliSearchSuggest> comparator = new Comparator<BiliSearchSuggest>() {
            @Override
            public int compare(BiliSearchSuggest lhs, BiliSearchSuggest rhs) {
                return compareSuggest(lhs, rhs);
            }

            public int compareSuggest(BiliSearchSuggest s1, BiliSearchSuggest s2) {
                if (s1 == null || s2 == null) {
                    return 1;
                }
                if (s1.type != s2.type) {
                    // Enum declaration order, not the order in which sections are added, decides
                    // which type group comes first.
                    return s1.type.ordinal() - s2.type.ordinal();
                } else if (s1.name.equals(s2.name)) {
                    return 0;
                } else {
                    return s1.ref - s2.ref;
                }
            }
        };

        @Override
        public <T> T toObject(NetworkResponse response, Type clazz, Map<String, String> headers) throws ParseError, ApiError {
            List<BiliSearchSuggest> suggestList = new ArrayList<BiliSearchSuggest>();
            try {
                // The body is always decoded as UTF-8, whatever the response headers say.
                String jsonString = new String(response.data, Charset.forName("UTF-8"));
                JSONObject jo = (JSONObject) JSON.parse(jsonString);
                // getIntValue yields 0 when code is absent, so a body without code is treated as
                // success.
                int code = jo.getIntValue("code");
                if (code != 0) {
                    throw new ApiError(code, jo.getString("message"));
                }
                TreeSet<BiliSearchSuggest> suggestsSet = new TreeSet<>(comparator);
                JSONObject data = jo.getJSONObject("data");
                // A missing data object leaves the set empty and returns an empty list.
                if (data != null) {
                    addSuggestions(suggestsSet, data.get("upuser"), BiliSearchSuggest.Type.UPUSER);
                    addSuggestions(suggestsSet, data.get("bangumi"), BiliSearchSuggest.Type.BANGUMI);
                    addTagSuggestions(suggestsSet, data.get("suggest"), BiliSearchSuggest.Type.TAG);
                }
                suggestList.addAll(suggestsSet);
                // Unchecked cast, so the caller's T must be a List of BiliSearchSuggest.
                return (T) suggestList;
            } catch (final Exception e) {
                throw new ParseError(e);
            }
        }

        /**
         * A section may be a JSON array or an object keyed by index, and any other value,
         * including null, adds nothing.
         */
        private void addSuggestions(Set<BiliSearchSuggest> suggestsSet, Object suggestions, BiliSearchSuggest.Type type) {
            if (suggestions instanceof JSONArray) {
                addSuggestionsFromArray(suggestsSet, (JSONArray) suggestions, type);
            } else if (suggestions instanceof JSONObject) {
                // object form is keyed by index: "0", "1", ...
                for (int i = 0; i < ((JSONObject) suggestions).size(); i++) {
                    // A missing key yields null, which addSuggestion skips. With keys 0 and 2,
                    // size is 2, so i runs 0 and 1: key 1 is skipped and key 2 is never read.
                    addSuggestion(suggestsSet, type, ((JSONObject) suggestions).getJSONObject(String.valueOf(i)));
                }
            }
        }

        /**
         * Tags arrive as plain strings. Empty entries are skipped, but ref keeps the original
         * array index, so tags stay in server order within the TAG group.
         */
        private void addTagSuggestions(Set<BiliSearchSuggest> suggestsSet, Object suggestions, BiliSearchSuggest.Type type) {
            if (suggestions instanceof JSONArray) {
                JSONArray tagArray = (JSONArray) suggestions;
                for (int i = 0; i < tagArray.size(); i++) {
                    String name = tagArray.getString(i);
                    if (!TextUtils.isEmpty(name)) {
                        BiliSearchSuggest suggest = new BiliSearchSuggest();
                        suggest.type = type;
                        suggest.ref = i;
                        suggest.name = name;
                        suggestsSet.add(suggest);
                    }
                }
            }
        }

        private void addSuggestionsFromArray(Set<BiliSearchSuggest> suggestsSet, JSONArray suggestions, BiliSearchSuggest.Type type) {
            for (int i = 0; i < suggestions.size(); i++) {
                addSuggestion(suggestsSet, type, suggestions.getJSONObject(i));
            }
        }

        /**
         * The section's type overwrites whatever type the JSON parsed into the object.
         */
        private void addSuggestion(Collection<BiliSearchSuggest> suggestsSet, BiliSearchSuggest.Type type, JSONObject data) {
            if (data != null) {
                BiliSearchSuggest suggest = parseSuggest(data);
                suggest.type = type;
                suggestsSet.add(suggest);
            }
        }

        /**
         * Fastjson maps the object's keys onto BiliSearchSuggest fields, including ref, which
         * orders entries within a type.
         */
        private BiliSearchSuggest parseSuggest(JSONObject data) {
            return JSON.toJavaObject(data, BiliSearchSuggest.class);
        }
    }
}
