/*
 * create returns a dynamic proxy of an API interface, and every call to it that is not an Object
 * method goes to call. call reads the method's annotations and arguments into a verb, a path,
 * headers, query pairs and form fields, then lets the interceptor add to them. It then fills the
 * path placeholders, joins the URL and picks the cache key. Next it serves a fresh kept answer,
 * blocks through ApiClient, or queues the request. ApiRequest hands the collected maps to Volley,
 * parses answers with the client's parser, stores them in ApiCache when the config asks, and falls
 * back to a kept answer on network or time-out errors when that is allowed.
 */
package com.bilibili;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.bilibili.api.base.Callback;
import com.bilibili.api.base.RequestConfig;
import com.bilibili.api.base.RequestInterceptor;
import com.bilibili.api.base.http.EndPoint;
import com.bilibili.api.base.http.Field;
import com.bilibili.api.base.http.FieldMap;
import com.bilibili.api.base.http.Header;
import com.bilibili.api.base.http.Headers;
import com.bilibili.api.base.http.Path;
import com.bilibili.api.base.http.Query;
import com.bilibili.api.base.http.QueryMap;
import com.bilibili.api.base.http.RestMethod;
import com.bilibili.api.base.parser.NetworkResponseParser;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Makes the app's annotated API interfaces work on Volley. A method names its verb and path (GET,
 * POST), may name another host (EndPoint), and takes Path, Query, QueryMap, Field, FieldMap and
 * Header parameters. A method with a Callback as its last parameter returns at once and answers
 * on the main thread, unless the callback is cancelled by then; any other method blocks and
 * returns the result or throws the VolleyError. RequestConfig gives the time-out, retries and
 * back-off, and how long an answer is kept (ApiCache): a kept answer that has not expired is
 * served without a request, and with responseCacheIfNoConn an expired one is served when the
 * network cannot be reached.
 */
public class RestClient {
    /**
     * This single handler on the main looper is shared by every client and its requests, and it
     * carries callbacks to the main thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context mContext;
    private final String mEndpoint;
    private final NetworkResponseParser mParser;
    private final RequestInterceptor mInterceptor;
    private final RequestQueue mQueue;

    /**
     * Any unset part takes a default: a JsonResponseParser, the NONE interceptor, and a request
     * queue from HttpClientFactory for the context.
     */
    RestClient(ApiBuilder builder) {
        mContext = builder.mContext;
        mEndpoint = builder.mEndpoint;
        mParser = builder.mParser != null ? builder.mParser : new JsonResponseParser();
        mInterceptor = builder.mInterceptor != null ? builder.mInterceptor : RequestInterceptor.NONE;
        mQueue = builder.mClient != null ? builder.mClient : HttpClientFactory.create(mContext, true);
    }

    /**
     * Collects the options for one client. Each setter returns the builder so calls can be
     * chained, and any option left unset takes RestClient's default in the constructor.
     */
    public static class ApiBuilder {
        private final Context mContext;
        private String mEndpoint;
        private NetworkResponseParser mParser;
        private RequestInterceptor mInterceptor;
        private RequestQueue mClient;

        public ApiBuilder(Context context) {
            // Only the application context is kept, so a client built from an activity does not
            // hold that activity.
            mContext = context.getApplicationContext();
        }

        public ApiBuilder setEndpoint(String endpoint) {
            mEndpoint = endpoint;
            return this;
        }

        public ApiBuilder setParser(NetworkResponseParser parser) {
            mParser = parser;
            return this;
        }

        public ApiBuilder setRequestInterceptor(RequestInterceptor interceptor) {
            mInterceptor = interceptor;
            return this;
        }

        public ApiBuilder setClient(RequestQueue client) {
            mClient = client;
            return this;
        }

        public RestClient build() {
            return new RestClient(this);
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T create(Class<T> service) {
        // The proxy uses the interface's own class loader and implements only that one interface.
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[] {service}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // Object's methods, such as toString, equals and hashCode, run on the handler
                // itself and never become requests.
                if (method.getDeclaringClass() == Object.class)
                    return method.invoke(this, args);
                // Reflection passes null for a method with no parameters, so an empty array stands
                // in and the loops in call need no null check.
                return call(method, args == null ? new Object[0] : args);
            }
        });
    }

    /** Holds RequestConfig's defaults, for methods without one. */
    @RequestConfig
    private static void defaults() {
    }

    /**
     * Throws IllegalArgumentException when none of the method's annotations is itself marked with
     * RestMethod. If several are, the last one in getAnnotations order decides the verb and path.
     */
    private Object call(Method method, Object[] args) throws Exception {
        String verb = null;
        String path = null;
        boolean hasBody = false;
        for (Annotation annotation : method.getAnnotations()) {
            RestMethod restMethod = annotation.annotationType().getAnnotation(RestMethod.class);
            if (restMethod != null) {
                verb = restMethod.value();
                hasBody = restMethod.hasBody();
                // The path is read by reflection from the verb annotation's value member, so each
                // verb annotation must declare a String value().
                path = (String) annotation.annotationType().getMethod("value").invoke(annotation);
            }
        }
        if (verb == null)
            throw new IllegalArgumentException("no HTTP method on " + method);
        RequestConfig config = method.getAnnotation(RequestConfig.class);
        // A method without RequestConfig borrows the annotation on defaults(), so the annotation's
        // default member values apply to it.
        if (config == null)
            config = RestClient.class.getDeclaredMethod("defaults").getAnnotation(RequestConfig.class);
        EndPoint endPoint = method.getAnnotation(EndPoint.class);

        final Map<String, String> headers = new HashMap<String, String>();
        final Map<String, String> fields = new LinkedHashMap<String, String>();
        final StringBuilder query = new StringBuilder();
        final Map<String, String> pathParams = new HashMap<String, String>();
        // Each fixed header is split at its first colon and both sides are trimmed; "Accept:
        // text/plain" gives the name Accept and the value text/plain. Each string must contain a
        // colon, or substring throws.
        Headers fixedHeaders = method.getAnnotation(Headers.class);
        if (fixedHeaders != null) {
            for (String header : fixedHeaders.value()) {
                int colon = header.indexOf(':');
                headers.put(header.substring(0, colon).trim(), header.substring(colon + 1).trim());
            }
        }
        Callback<Object> callback = null;
        // The method's return type is the result type for blocking calls. A Callback argument
        // replaces it with the callback's type argument, or with Object when the parameter is
        // declared raw.
        Type type = method.getGenericReturnType();
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < args.length; i++) {
            // A callback is recognized by its runtime value, not its declared type, and its
            // parameter's annotations are never read.
            if (args[i] instanceof Callback) {
                callback = (Callback<Object>) args[i];
                Type callbackType = method.getGenericParameterTypes()[i];
                type = callbackType instanceof ParameterizedType ? ((ParameterizedType) callbackType).getActualTypeArguments()[0] : Object.class;
                continue;
            }
            for (Annotation annotation : annotations[i]) {
                // A null argument adds nothing: no path value, query pair, field or header.
                if (args[i] == null)
                    continue;
                if (annotation instanceof Path) {
                    Path p = (Path) annotation;
                    // Path values are encoded here, but the placeholders are only replaced after
                    // the interceptor has run, so the interceptor can still override them.
                    pathParams.put(p.value(), encode(String.valueOf(args[i]), p.encode()));
                } else if (annotation instanceof Query) {
                    Query q = (Query) annotation;
                    // Query pairs keep argument order. Names and values are each encoded fully, or
                    // only as far as a URL needs, according to the annotation's flags.
                    appendQuery(query, encode(q.value(), q.encodeName()), encode(String.valueOf(args[i]), q.encodeValue()));
                } else if (annotation instanceof QueryMap) {
                    QueryMap q = (QueryMap) annotation;
                    // The pairs follow the iteration order of the map that was passed in.
                    for (Map.Entry<?, ?> entry : ((Map<?, ?>) args[i]).entrySet())
                        appendQuery(query, encode(String.valueOf(entry.getKey()), q.encodeNames()), encode(String.valueOf(entry.getValue()), q.encodeValues()));
                } else if (annotation instanceof Field) {
                    // Fields are kept in insertion order. A later field with the same name
                    // replaces the value but keeps the position of the first one.
                    fields.put(((Field) annotation).value(), String.valueOf(args[i]));
                } else if (annotation instanceof FieldMap) {
                    for (Map.Entry<?, ?> entry : ((Map<?, ?>) args[i]).entrySet())
                        fields.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                } else if (annotation instanceof Header) {
                    // Fixed headers and argument headers share one map, so an argument header
                    // replaces a fixed header with the same name.
                    headers.put(((Header) annotation).value(), String.valueOf(args[i]));
                }
            }
        }
        // The interceptor runs after the arguments. Headers and path values it adds win over the
        // method's own, its query pairs go after the method's, and its plain variants always
        // encode fully.
        mInterceptor.intercept(new RequestInterceptor.RequestFacade() {
            @Override
            public void addHeader(String name, String value) {
                headers.put(name, value);
            }

            @Override
            public void addQueryParam(String name, String value) {
                appendQuery(query, Uri.encode(name), Uri.encode(value));
            }

            @Override
            public void addPathParam(String name, String value) {
                pathParams.put(name, Uri.encode(value));
            }

            @Override
            public void addEncodedPathParam(String name, String value) {
                pathParams.put(name, value);
            }
        });
        // Each {name} is replaced by its value. A placeholder with no value stays in the path
        // exactly as written.
        for (Map.Entry<String, String> param : pathParams.entrySet())
            path = path.replace("{" + param.getKey() + "}", param.getValue());
        // The query joins with & when the path already has a query part. For example,
        // "/x/v2/search/hot?limit=50" plus a density pair gives
        // "/x/v2/search/hot?limit=50&density=…".
        if (query.length() > 0)
            path += (path.contains("?") ? "&" : "?") + query;
        // An EndPoint on the method takes the place of the client's endpoint for this call only.
        String url = (endPoint != null ? endPoint.value() : mEndpoint) + path;
        // The key is taken from the finished path, so the query pairs added by the arguments and
        // by the interceptor can take part in it.
        String cacheKey = cacheKey(config, url, path, type);

        // The request is POST whenever the verb annotation says it has a body, and GET otherwise,
        // whatever the verb's name.
        ApiRequest request = new ApiRequest(hasBody ? Request.Method.POST : Request.Method.GET, url, type, config, cacheKey, callback);
        request.mHeaders = headers;
        request.mFields = fields;
        // A kept answer is looked up here only when expires is positive. The offline fallback
        // reaches kept answers through deliverError instead.
        Cache.Entry kept = config.expires() > 0 ? ApiCache.getInstance(mContext).get(cacheKey) : null;
        if (kept != null && !kept.isExpired()) {
            // A fresh answer: no request.
            Object result = request.parse(kept.data, kept.responseHeaders);
            if (callback == null)
                return result;
            // Delivering through the request keeps the callback path the same: the result is
            // posted to the main thread and dropped if the callback is cancelled.
            request.deliverResponse(result);
            return null;
        }
        if (callback == null)
            return ApiClient.getInstance(mContext).fetch(request);
        // With a callback, the request is queued and the proxy call returns null at once.
        mQueue.add(request);
        return null;
    }

    /**
     * Encodes the text, or, for text given as encoded, only what a URL cannot hold (spaces and
     * characters outside ASCII), keeping escapes and reserved characters as given.
     */
    private static String encode(String text, boolean encode) {
        // With encode off, "a b%2F" becomes "a%20b%2F"; with encode on, it becomes "a%20b%252F",
        // because the percent sign is encoded again.
        return encode ? Uri.encode(text) : Uri.encode(text, "%-_.!~*'()@:$,;/?+=&");
    }

    private static void appendQuery(StringBuilder query, String name, String value) {
        // Pairs are joined with &, and nothing goes before the first pair.
        if (query.length() > 0)
            query.append('&');
        query.append(name).append('=').append(value);
    }

    /**
     * Picks the key by the config's mode. For the path "/a?b=1", RelativePath gives "/a",
     * RelativePathWithQueryParams gives "/a?b=1" and QueryParams gives "b=1", or "" when there is
     * no query. ObjectTypeName gives the result type's toString, and any other mode gives the full
     * url.
     */
    private static String cacheKey(RequestConfig config, String url, String path, Type type) {
        int question = path.indexOf('?');
        switch (config.cacheKey()) {
            case RelativePath:
                return question < 0 ? path : path.substring(0, question);
            case RelativePathWithQueryParams:
                return path;
            case QueryParams:
                return question < 0 ? "" : path.substring(question + 1);
            case ObjectTypeName:
                return type.toString();
            default:
                return url;
        }
    }

    /** One call of an API method. */
    private class ApiRequest extends ApiClient.FetchRequest<Object> {
        private final Type mType;
        private final RequestConfig mConfig;
        private final String mCacheKey;
        private final Callback<Object> mCallback;
        /**
         * call sets these right after construction, before the request is fetched, queued or
         * answered from the cache; Volley reads them through getHeaders and getParams.
         */
        Map<String, String> mHeaders;
        Map<String, String> mFields;

        ApiRequest(int method, String url, Type type, RequestConfig config, String cacheKey, Callback<Object> callback) {
            super(method, url);
            mType = type;
            mConfig = config;
            mCacheKey = cacheKey;
            mCallback = callback;
            // Volley's own cache is turned off; answers are kept only in ApiCache, under the key
            // that call chose.
            setShouldCache(false);
            // The socket time-out, the retry count and the back-off multiplier come straight from
            // the config.
            setRetryPolicy(new DefaultRetryPolicy(config.timeOut(), config.maxRetries(), config.backoff()));
        }

        @Override
        public Map<String, String> getHeaders() {
            return mHeaders;
        }

        @Override
        protected Map<String, String> getParams() {
            return mFields;
        }

        /**
         * Network answers and kept answers both come through here, so they are read by the same
         * parser into the same type.
         */
        Object parse(byte[] data, Map<String, String> headers) throws VolleyError {
            return mParser.toObject(new NetworkResponse(data, headers), mType, headers);
        }

        @Override
        protected Response<Object> parseNetworkResponse(NetworkResponse response) {
            try {
                Object result = parse(response.data, response.headers);
                // The answer is kept when it may be served fresh (expires is positive) or as an
                // offline fallback. Storing happens only after parsing succeeds, so a body that
                // fails to parse is never stored.
                if (mConfig.expires() > 0 || mConfig.responseCacheIfNoConn())
                    ApiCache.getInstance(mContext).put(mCacheKey, response.data, mConfig.expires());
                return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
            } catch (VolleyError e) {
                return Response.error(e);
            }
        }

        @Override
        protected void deliverResponse(final Object response) {
            // Without a callback, the base class delivers the result to the blocking fetch.
            if (mCallback == null) {
                super.deliverResponse(response);
                return;
            }
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    // Cancellation is checked on the main thread just before delivery, so a
                    // callback that was cancelled after the answer arrived receives nothing.
                    if (!mCallback.isCancelled())
                        mCallback.onSuccess(response);
                }
            });
        }

        @Override
        public void deliverError(final VolleyError error) {
            // Only network and time-out errors look for a kept answer. Other errors, such as
            // ParseError, skip the fallback.
            Cache.Entry kept = error instanceof NetworkError || error instanceof TimeoutError
                    ? ApiCache.getInstance(mContext).get(mCacheKey) : null;
            // A kept entry is served here even after it has expired, as long as
            // responseCacheIfNoConn is set.
            if (kept != null && mConfig.responseCacheIfNoConn()) {
                try {
                    // The fallback goes through deliverResponse, so it reaches the callback or the
                    // blocked caller in the same way as a network answer.
                    deliverResponse(parse(kept.data, kept.responseHeaders));
                    return;
                } catch (VolleyError e) {
                    // The kept answer no longer reads: the network's error stands.
                }
            }
            if (mCallback == null) {
                super.deliverError(error);
                return;
            }
            // As with results, the error is posted to the main thread and dropped if the callback
            // has been cancelled by then.
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    if (!mCallback.isCancelled())
                        mCallback.onError(error);
                }
            });
        }
    }
}
