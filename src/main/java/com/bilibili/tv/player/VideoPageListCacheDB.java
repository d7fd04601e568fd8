/*
 * Caches a video's page list as raw response text in a key-value store named by dbName, keyed by
 * the decimal video id. saveCache writes whatever text the HttpCacheSaver accumulated. loadCache
 * later reads it back with a two-hour maximum age and parses it into a page list.
 */
package com.bilibili.tv.player;

import android.content.Context;

import org.json.JSONException;

import tv.danmaku.bili.api.BiliVideoPageDataList;
import tv.danmaku.bili.api.BiliVideoPageDataListResolver;
import tv.danmaku.bili.api.exception.BiliApiException;
import tv.danmaku.bili.http.HttpCacheSaver;
import tv.danmaku.bili.kvtdatabase.KVTDBData;
import tv.danmaku.bili.kvtdatabase.KVTDBDataStorage;

public class VideoPageListCacheDB extends KVTDBDataStorage {
    final static long  MAX_EXPIRED = 2 * 60 * 60 * 1000; // 2hrs in millseconds
    final static String dbName  = "kv_page_list.db";
    
    public VideoPageListCacheDB(Context context) {
        super(context, dbName);
    }
    
    public BiliVideoPageDataList loadCache(int vid, Context context) {
        BiliVideoPageDataList pageList = null;
        KVTDBData data = find(getKey(vid), MAX_EXPIRED);
        if (data != null && !data.isEmptyValue()) {
            try {
                pageList = BiliVideoPageDataListResolver.parseVideoPageList(context, data.mData, vid);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (BiliApiException e) {
                e.printStackTrace();
            }
        }
        return pageList;
    }
    
    public void saveCache(int vid, HttpCacheSaver httpCacheSaver) {
        // Nothing is written when the saver or its buffer is null, which leaves any earlier entry
        // for this id in place.
        if (httpCacheSaver != null && httpCacheSaver.mStringBuilder != null) {
            write(getKey(vid), httpCacheSaver.mStringBuilder.toString());
        }
    }
    
    private String getKey(int vid) {
        return String.valueOf(vid);
    }
}
