/*
 * Contract for turning a raw Volley response into an object of a reflective Type.
 */
package com.bilibili.api.base.parser;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.bilibili.api.base.util.ApiError;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * 负责对接口返回数据进行解析
 */
public interface NetworkResponseParser {
    /**
     * Failures surface as ParseError or ApiError.
     */
    public <T> T toObject(NetworkResponse response, Type type, Map<String, String> headers) throws ParseError, ApiError;
}
