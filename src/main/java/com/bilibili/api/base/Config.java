package com.bilibili.api.base;

/**
 * What an API answer is cached under (RequestConfig.cacheKey).
 */
public class Config {
    public enum CacheKeyType {
        Url, RelativePath, RelativePathWithQueryParams, QueryParams, ObjectTypeName
    }
}
