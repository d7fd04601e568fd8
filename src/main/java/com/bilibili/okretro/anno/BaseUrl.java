/*
 * Runtime-retained annotation that is put on an API interface type to name the base URL for that
 * interface's requests.
 */
package com.bilibili.okretro.anno;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>Api接口类的注解，指定需要的BaseUrl</p>
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface BaseUrl {
    String value();
}
