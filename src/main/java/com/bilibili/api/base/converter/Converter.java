/*
 * Converts JSON text to objects of a reflective Type, and objects back to JSON text.
 */
package com.bilibili.api.base.converter;

import java.lang.reflect.Type;

/**
 * 进行Json数据与Object间的转换
 */
public interface Converter {
    public <T> T fromJson(String json, Type typeOfT);
    public String toJson(Object src);
}
