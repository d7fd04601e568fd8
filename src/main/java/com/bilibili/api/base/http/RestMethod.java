/*
 * Meta-annotation placed on other annotations to declare an HTTP method name and whether it
 * carries a body.
 */
package com.bilibili.api.base.http;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 声明Api方法类型
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.ANNOTATION_TYPE})
public @interface RestMethod {
    String value();
    // False unless the method annotation sets it.
    boolean hasBody() default false;
}
