package com.bilibili;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.toolbox.DiskBasedCache;

import java.io.File;

/**
 * The API answers kept on disk, each with the time it expires.
 */
public class ApiCache {
    private static ApiCache sInstance;
    private final DiskBasedCache mCache;

    private ApiCache(Context context) {
        mCache = new DiskBasedCache(new File(context.getCacheDir(), "api"));
        mCache.initialize();
    }

    public static synchronized ApiCache getInstance(Context context) {
        if (sInstance == null)
            sInstance = new ApiCache(context.getApplicationContext());
        return sInstance;
    }

    /** The kept answer, fresh or not, or null. */
    public synchronized Cache.Entry get(String key) {
        return mCache.get(key);
    }

    public synchronized void put(String key, byte[] data, long expiresMs) {
        Cache.Entry entry = new Cache.Entry();
        entry.data = data;
        entry.ttl = entry.softTtl = System.currentTimeMillis() + expiresMs;
        mCache.put(key, entry);
    }
}
