/*
 * Marks a service method with the server address its request goes to; kept at runtime so
 * reflection can read it.
 */
package com.bilibili.api.base.http;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 接口服务器地址
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface EndPoint {
    String value();
}
