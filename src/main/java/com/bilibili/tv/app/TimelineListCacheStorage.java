/*
 * Caches the timeline bangumi list as raw JSON under one fixed key in its own key-value database.
 * cache() writes the text collected by an HttpCacheSaver. getCachedBangumiList reads that text
 * back and parses it only while isExpired reports the entry within the expiry duration.
 */
package com.bilibili.tv.app;

import android.content.Context;

import tv.danmaku.bili.api.BiliTimelineBangumiList;
import tv.danmaku.bili.api.BiliTimelineBangumiListResolver;
import tv.danmaku.bili.http.HttpCacheSaver;
import tv.danmaku.bili.kvtdatabase.KVTDBData;
import tv.danmaku.bili.kvtdatabase.KVTDBDataStorage;

public class TimelineListCacheStorage extends KVTDBDataStorage {

    private static final String CACHE_KEY = "json_v1";
    /**
     * 120 * 60 * 1000 = 7,200,000 ms, i.e. two hours.
     */
    private static final long EXPIRED_TIME_DUR = 120 * 60 * 1000;
    private static final String DATABASE_NAME = "kvtdb_timeline_list_api";

    private Context mContext;

    public TimelineListCacheStorage(Context context) {
        super(context, DATABASE_NAME);
        mContext = context;
    }

    public static String getCacheKey() {
        return CACHE_KEY;
    }

    public static long getCacheExpiredDuration() {
        return EXPIRED_TIME_DUR;
    }

    public static BiliTimelineBangumiList getCachedBangumiList(Context context) {
        TimelineListCacheStorage storage = new TimelineListCacheStorage(context);
        return storage.getCachedBangumiList();
    }

    /**
     * Returns null when the entry is missing, empty, expired or fails to parse.
     */
    public BiliTimelineBangumiList getCachedBangumiList() {
        BiliTimelineBangumiList list = null;
        KVTDBData data = find(TimelineListCacheStorage.getCacheKey());
        if (data != null && !data.isEmptyValue()) {
            if (!data.isExpired(TimelineListCacheStorage.getCacheExpiredDuration())) {
                try {
                    list = BiliTimelineBangumiListResolver.parseBangumiList(mContext,
                            data.mData);
                }catch (Exception e){}
            }
        }
        return list;
    }

    public void cache(HttpCacheSaver saver) {
        // Writes under the same fixed key that getCachedBangumiList reads.
        write(getCacheKey(), saver.mStringBuilder.toString());
    }
}
