/*
 * Attaches fixed request headers to a whole method, readable by reflection at runtime.
 */
package com.bilibili.api.base.http;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 添加请求头，如MIME类型
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Headers {
    // One array entry per header.
    String[] value();
}
