/*
 * Marks a parameter that holds several form fields at once, kept at runtime for reflection.
 */
package com.bilibili.api.base.http;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 添加表单参数
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface FieldMap {
    // Both flags default to true, the reverse of Field's per-field flags.
    boolean encodeNames() default true;
    boolean encodeValues() default true;
}
