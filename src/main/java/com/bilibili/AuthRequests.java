/*
 * Defines Volley GET requests for the QR login flow, run through ApiClient.fetch. One fetches a
 * new login key, and the other polls with that key for the access key. Both share one parser that
 * unwraps the data object or turns the answer into an error.
 */
package com.bilibili;

import android.content.Context;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.bilibili.api.base.util.ApiError;

import tv.danmaku.bili.api2.call.BLASite;

/**
 * The account host's QR login requests. Answers are {code, message, data}; a non-zero code is an
 * ApiError (-626: the key is not confirmed yet).
 */
public class AuthRequests {
    private static final String QR_BASE = BLASite.HTTPS_SECURE_BILIBILI_COM + "/qrcode/";

    abstract static class AuthRequest<T> extends ApiClient.FetchRequest<T> {
        AuthRequest(String url) {
            super(Method.GET, url);
            // Nothing is cached, which matches the null cache entry given on success.
            setShouldCache(false);
        }

        abstract T parse(JSONObject data);

        @Override
        protected Response<T> parseNetworkResponse(NetworkResponse response) {
            try {
                // The charset comes from the Content-Type header, or UTF-8 when the header names
                // none.
                JSONObject answer = JSON.parseObject(new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8")));
                int code = answer.getIntValue("code");
                // A non-zero code ends the request as an ApiError with that code and the server's
                // message, so callers can tell a pending key from other failures.
                if (code != 0)
                    return Response.error(new ApiError(code, answer.getString("message")));
                return Response.success(parse(answer.getJSONObject("data")), null);
            } catch (Exception e) {
                // Any failure while reading becomes a ParseError, not an ApiError; this includes
                // non-JSON text, a missing data object and an exception in parse().
                return Response.error(new ParseError(e));
            }
        }
    }

    /** Asks for a new QR login key. */
    public static class QrLoginUrl extends AuthRequest<QrLoginKey> {
        QrLoginUrl(String url) {
            super(url);
        }

        public static QrLoginUrl create(Context context) {
            return new QrLoginUrl(QR_BASE + "getLoginUrl");
        }

        @Override
        QrLoginKey parse(JSONObject data) {
            return data.toJavaObject(QrLoginKey.class);
        }
    }

    /** Asks whether the key was confirmed; the result is the account's access key. */
    public static class QrLoginStatus extends AuthRequest<String> {
        QrLoginStatus(String url) {
            super(url);
        }

        public static QrLoginStatus create(Context context, String oauthKey) {
            // appendQueryParameter encodes the key, so any reserved characters in it reach the
            // server intact.
            return new QrLoginStatus(Uri.parse(QR_BASE + "getLoginInfo").buildUpon()
                    .appendQueryParameter("oauthKey", oauthKey).build().toString());
        }

        @Override
        String parse(JSONObject data) {
            return data.getString("access_key");
        }
    }
}
