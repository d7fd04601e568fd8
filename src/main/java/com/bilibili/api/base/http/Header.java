/*
 * Sets one request header from a method parameter, readable by reflection at runtime.
 */
package com.bilibili.api.base.http;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 设置Header值
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface Header {
    // The header name; the parameter supplies its value.
    String value();
}
