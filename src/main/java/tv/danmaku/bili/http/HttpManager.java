package tv.danmaku.bili.http;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import tv.danmaku.android.util.DebugLog;

/**
 * Runs the web API requests given as Apache request objects over HttpURLConnection. Gzip and
 * deflate responses are decoded; a status other than 200 throws HttpException.
 *
 * The system property API_BASE_PROPERTY, when set to a base URL such as
 * "http://127.0.0.1:8080", replaces the scheme, host and port of every request; the path and
 * query are kept. Code that opens connections itself passes its URL through resolveUrl, and a
 * raw socket its address through resolveSocketAddress.
 */
public class HttpManager {
    private static final String TAG = "HttpManager";
    public static final String API_BASE_PROPERTY = "tv.api.base";
    private static final int TIMEOUT_MS = 15000;

    /**
     * The URL as it is to be fetched: unchanged unless API_BASE_PROPERTY is set.
     */
    public static String resolveUrl(String url) {
        String base = System.getProperty(API_BASE_PROPERTY);
        if (TextUtils.isEmpty(base) || url == null)
            return url;
        Uri baseUri = Uri.parse(base);
        Uri uri = Uri.parse(url);
        return uri.buildUpon().scheme(baseUri.getScheme()).encodedAuthority(baseUri.getEncodedAuthority())
                .build().toString();
    }

    /**
     * The address a raw socket connects to: unchanged unless API_BASE_PROPERTY is set, then the
     * base's host on the port after the base's.
     */
    public static InetSocketAddress resolveSocketAddress(String host, int port) {
        String base = System.getProperty(API_BASE_PROPERTY);
        if (TextUtils.isEmpty(base))
            return new InetSocketAddress(host, port);
        Uri baseUri = Uri.parse(base);
        return new InetSocketAddress(baseUri.getHost(), baseUri.getPort() + 1);
    }

    /**
     * Sends the request with its headers and entity; returns the decoded body.
     */
    private static byte[] execute(HttpUriRequest request) throws IOException, HttpException {
        String url = resolveUrl(request.getURI().toString());
        DebugLog.ifmt(TAG, "%s %s", request.getMethod(), url);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(request.getMethod());
            for (Header header : request.getAllHeaders())
                connection.addRequestProperty(header.getName(), header.getValue());
            HttpEntity entity = request instanceof HttpEntityEnclosingRequest
                    ? ((HttpEntityEnclosingRequest) request).getEntity() : null;
            if (entity != null) {
                connection.setDoOutput(true);
                if (entity.getContentType() != null)
                    connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
                OutputStream out = connection.getOutputStream();
                entity.writeTo(out);
                out.close();
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK)
                throw new HttpException("HTTP " + status + " for " + url);
            InputStream in = connection.getInputStream();
            String encoding = connection.getContentEncoding();
            if ("gzip".equalsIgnoreCase(encoding))
                in = new GZIPInputStream(in);
            else if ("deflate".equalsIgnoreCase(encoding))
                in = new InflaterInputStream(in);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0)
                body.write(buffer, 0, n);
            in.close();
            return body.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    public static String executeForString(Context context, HttpUriRequest request) throws IOException, HttpException {
        return new String(execute(request), "UTF-8");
    }

    public static void executeForNothing(Context context, HttpGet request) throws IOException, HttpException {
        execute(request);
    }

    /**
     * The whole body, read before returning.
     */
    public static InputStream executeForContent(Context context, HttpGet request) throws IOException, HttpException {
        return new ByteArrayInputStream(execute(request));
    }

    public static JSONObject executeGetForJSONObject(Context context, HttpGet request)
            throws IOException, HttpException, JSONException {
        return executeGetForJSONObject(context, request, null);
    }

    public static JSONObject executeGetForJSONObject(Context context, String url, HttpCacheSaver cacheSaver)
            throws IOException, HttpException, JSONException {
        return executeGetForJSONObject(context, new HttpGet(url), cacheSaver);
    }

    /**
     * The response must be a JSON object; its text goes into the saver when one is given.
     */
    public static JSONObject executeGetForJSONObject(Context context, HttpGet request, HttpCacheSaver cacheSaver)
            throws IOException, HttpException, JSONException {
        String text = executeForString(context, request);
        if (cacheSaver != null)
            cacheSaver.reset(text);
        Object value = new JSONTokener(text).nextValue();
        if (!(value instanceof JSONObject))
            throw new JSONException("not a JSON object");
        return (JSONObject) value;
    }
}
