package com.bilibili;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.bilibili.api.base.parser.NetworkResponseParser;
import com.bilibili.api.base.util.ApiError;
import com.bilibili.api.base.util.AuthError;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * The site's answers {code, message, data}: a non-zero code is an ApiError (an AuthError for the
 * account's codes), and data (or, in older answers without it, the answer) becomes the asked type.
 */
public class JsonResponseParser implements NetworkResponseParser {
    /** Not logged in, or the access key is no longer valid. */
    private static final int[] AUTH_CODES = {-101, -658, -2};

    @Override
    public <T> T toObject(NetworkResponse response, Type type, Map<String, String> headers) throws ParseError, ApiError {
        JSONObject answer;
        try {
            answer = JSON.parseObject(new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
        } catch (Exception e) {
            throw new ParseError(e);
        }
        int code = answer.getIntValue("code");
        if (code != 0) {
            for (int authCode : AUTH_CODES) {
                if (code == authCode)
                    throw new AuthError(code, answer.getString("message"));
            }
            throw new ApiError(code, answer.getString("message"));
        }
        processResult(answer, headers);
        if (type == Void.class)
            return null;
        return parseResponse(answer, type, headers);
    }

    /** Reads the answer's data (or, in the site's older answers without it, the answer). */
    protected <T> T parseResponse(JSONObject answer, Type type, Map<String, String> headers) throws ParseError, ApiError {
        Object data = answer.containsKey("data") ? answer.get("data") : answer;
        try {
            return JSON.parseObject(JSON.toJSONString(data), type);
        } catch (Exception e) {
            throw new ParseError(e);
        }
    }

    /** The JSON object as the asked type. */
    protected <T> T parseResult(JSONObject json, Type type) throws ParseError {
        try {
            return JSON.parseObject(JSON.toJSONString(json), type);
        } catch (Exception e) {
            throw new ParseError(e);
        }
    }

    protected void handleFields(String[] from, String[] to, JSONObject answer) {
        renameKeys(from, to, answer);
    }

    /**
     * Renames the answer's fields from[i] to to[i]; a null name spreads an object's fields into
     * the answer.
     */
    protected void renameKeys(String[] from, String[] to, JSONObject answer) {
        for (int i = 0; i < from.length; i++) {
            Object value = answer.remove(from[i]);
            if (to[i] != null)
                answer.put(to[i], value);
            else if (value instanceof JSONObject)
                answer.putAll((JSONObject) value);
        }
    }

    /** Lets a service tidy the answer before its data is read. */
    protected void processResult(JSONObject answer, Map<String, String> headers) {
    }

    /** Drops a field of the data that the result type does not read. */
    protected void handleField(String name, JSONObject answer) {
        JSONObject data = answer.getJSONObject("data");
        if (data != null)
            data.remove(name);
    }
}
