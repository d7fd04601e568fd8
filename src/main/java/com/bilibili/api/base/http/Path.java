/*
 * Marks a parameter whose value replaces a named placeholder in the request URL, kept at runtime.
 */
package com.bilibili.api.base.http;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 替换url中对应字段值
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface Path {
    String value();
    // On by default, unlike Query's encode flags.
    boolean encode() default true;
}
