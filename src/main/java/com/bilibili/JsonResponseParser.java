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
        try {
            // The site's older answers carry their fields beside the code, without data.
            Object data = answer.containsKey("data") ? answer.get("data") : answer;
            return JSON.parseObject(JSON.toJSONString(data), type);
        } catch (Exception e) {
            throw new ParseError(e);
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
