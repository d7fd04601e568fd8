/*
 * Marks a parameter carrying many query-string pairs; the services here pass RequestParams
 * subclasses with it.
 */
package com.bilibili.api.base.http;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 将多个Query String参数组成的Map添加到请求中
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface QueryMap {
    // Both default to false, matching Query.
    boolean encodeNames() default false;
    boolean encodeValues() default false;
}
