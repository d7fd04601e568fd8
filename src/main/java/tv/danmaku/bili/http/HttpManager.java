package tv.danmaku.bili.http;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import tv.danmaku.android.util.DebugLog;

/**
 * Runs the web API requests. Gzip and deflate responses are decoded; a status other than 200
 * throws HttpException.
 *
 * The system property API_BASE_PROPERTY, when set to a base URL such as
 * "http://127.0.0.1:8080", replaces the scheme, host and port of every request; the path and
 * query are kept. Code that opens connections itself passes its URL through resolveUrl.
 */
public class HttpManager {
    private static final String TAG = "HttpManager";
    public static final String API_BASE_PROPERTY = "tv.api.base";
    private static final int TIMEOUT_MS = 15000;

    private static final CloseableHttpClient sClient = HttpClientBuilder.create()
            .setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(TIMEOUT_MS)
                    .setSocketTimeout(TIMEOUT_MS).build())
            .disableCookieManagement().build();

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

    private static HttpResponse execute(HttpUriRequest request) throws IOException, HttpException {
        if (request instanceof HttpRequestBase) {
            HttpRequestBase base = (HttpRequestBase) request;
            base.setURI(URI.create(resolveUrl(base.getURI().toString())));
        }
        DebugLog.ifmt(TAG, "%s %s", request.getMethod(), request.getURI());
        HttpResponse response = sClient.execute(request);
        int status = response.getStatusLine().getStatusCode();
        if (status != 200) {
            EntityUtils.consumeQuietly(response.getEntity());
            throw new HttpException("HTTP " + status + " for " + request.getURI());
        }
        return response;
    }

    public static String executeForString(Context context, HttpUriRequest request) throws IOException, HttpException {
        HttpEntity entity = execute(request).getEntity();
        return entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
    }

    public static void executeForNothing(Context context, HttpGet request) throws IOException, HttpException {
        EntityUtils.consume(execute(request).getEntity());
    }

    /**
     * The whole body, read before returning.
     */
    public static InputStream executeForContent(Context context, HttpGet request) throws IOException, HttpException {
        HttpEntity entity = execute(request).getEntity();
        return new ByteArrayInputStream(entity == null ? new byte[0] : EntityUtils.toByteArray(entity));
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
