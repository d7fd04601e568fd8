/*
 * A method annotation kept at runtime, giving per-request cache key type, expiry, timeout, retry
 * count, backoff multiplier and no-connection cache use. A service method can override any
 * default, as PayBangumiApiService does with expires = 0.
 */
package com.bilibili.api.base;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface RequestConfig {
    Config.CacheKeyType cacheKey() default Config.CacheKeyType.Url;

    long expires() default 120000L;

    int timeOut() default 6000;

    int maxRetries() default 1;

    float backoff() default 2.0F;

    boolean responseCacheIfNoConn() default false;
}
