/*
 * Builds an HttpURLConnection with the given user agent and timeouts in milliseconds.
 */
package com.bilibili;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import tv.danmaku.bili.http.HttpManager;

/**
 * Opens (without connecting) an HTTP connection to a URL, as HttpManager resolves it.
 */
public class HttpConnections {
    public static HttpURLConnection open(String url, String userAgent, int connectTimeoutMs, int readTimeoutMs) throws IOException {
        // The URL is resolved by HttpManager first; openConnection does not connect, so callers
        // can still set more request properties.
        HttpURLConnection connection = (HttpURLConnection) new URL(HttpManager.resolveUrl(url)).openConnection();
        connection.setRequestProperty("User-Agent", userAgent);
        connection.setConnectTimeout(connectTimeoutMs);
        connection.setReadTimeout(readTimeoutMs);
        return connection;
    }
}
