/*
 * Names a form field filled from one method parameter, readable by reflection at runtime.
 */
package com.bilibili.api.base.http;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface Field {
    String value();
    // Both encode flags here default to false, unlike FieldMap's, which default to true.
    boolean encodeName() default false;
    boolean encodeValue() default false;
}
