/*
 * Declares two cached GET endpoints, each taking a query map built by one of the nested parameter
 * classes and delivering its result through a Callback rather than a return value. Each parameter
 * class adds a key only when its argument is positive or non-empty, so callers leave a value out
 * by passing -1, 0 or null.
 */
package com.bilibili.api.special;

import android.text.TextUtils;

import com.bilibili.EpisodeVideoList;
import com.bilibili.RequestParams;
import com.bilibili.SpecialInfo;
import com.bilibili.api.base.Callback;
import com.bilibili.api.base.Config;
import com.bilibili.api.base.RequestConfig;
import com.bilibili.api.base.http.GET;
import com.bilibili.api.base.http.QueryMap;

public interface SpApiService {

    /**
     * Expiry is 1000 * 60 * 6 ms, which is six minutes. The cache key includes the query
     * parameters, so each spid is cached separately.
     */
    @RequestConfig(cacheKey = Config.CacheKeyType.RelativePathWithQueryParams, expires = 1000 * 60 * 6)
    @GET("/spview")
    void getEpisodeVideoList(@QueryMap EpisodeVideoParams params, Callback<EpisodeVideoList> callback);

    /**
     * Uses the same six-minute key and expiry, and also sets responseCacheIfNoConn, which the
     * episode list endpoint leaves unset.
     */
    @RequestConfig(cacheKey = Config.CacheKeyType.RelativePathWithQueryParams, expires = 1000 * 60 * 6, responseCacheIfNoConn = true)
    @GET("/sp")
    void getSpecialInfo(@QueryMap SpecialInfoParams params, Callback<SpecialInfo> callback);

    class EpisodeVideoParams extends RequestParams {

        public EpisodeVideoParams(int spid) {
            this(-1, spid, -1);
        }

        public EpisodeVideoParams(int bangumi, int spid, int season_id) {
            super();
            // bangumi and season_id are sent together, but only bangumi is checked. The
            // one-argument constructor passes -1 for both, so neither key is sent and only spid
            // can appear.
            if (bangumi > 0) {
                putParams("bangumi", String.valueOf(bangumi), "season_id", String.valueOf(season_id));
            }
            if (spid > 0) {
                putParams("spid", String.valueOf(spid));
            }
        }
    }

    class SpecialInfoParams extends RequestParams {

        public SpecialInfoParams(int spid) {
            this(spid, null);
        }

        public SpecialInfoParams(String title) {
            this(0, title);
        }

        public SpecialInfoParams(int spid, String title) {
            super();
            // Passing 0 for spid, as the title-only constructor does, sends just the title. A null
            // or empty title with a positive spid sends only spid.
            if (spid > 0) {
                putParams("spid", String.valueOf(spid));
            }
            if (!TextUtils.isEmpty(title)) {
                putParams("title", title);
            }
        }
    }
}
