/*
 * Adds one query-string pair from a method parameter, readable by reflection at runtime.
 */
package com.bilibili.api.base.http;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 添加Query String
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface Query {
    // The query parameter name; both encode flags below default to false.
    String value();
    boolean encodeName() default false;
    boolean encodeValue() default false;
}
