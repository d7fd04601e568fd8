/*
 * Lets a service answer cache queries for a given service method and its argument array: compute
 * the cache key, read the cached Volley entry, invalidate it or remove it.
 */
package com.bilibili.api.base;

import com.android.volley.Cache;

import java.lang.reflect.Method;

@SuppressWarnings("ALL")
public interface CacheableApiService {
    /**
     * Each m_ constant holds the exact name of one of the four methods declared below.
     */
    String m_getCacheKey = "getCacheKey";
    String m_getCache = "getCache";
    String m_invalidate = "invalidate";
    String m_remove = "remove";

    String getCacheKey(Method seviceMethod, Object[] arguments);

    Cache.Entry getCache(Method seviceMethod, Object[] arguments);

    void invalidate(Method seviceMethod, Object[] arguments);

    void remove(Method seviceMethod, Object[] arguments);
}
