/*
 * Callbacks named for the stages of a Volley request: network begin and end, parse begin and end,
 * and finish. endNetwork receives both the network response and a VolleyError, and endParse gets
 * the parsed ApiResponse. NOOP is a shared no-op instance.
 */
package com.bilibili.api.base;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.bilibili.ApiResponse;
import com.bilibili.NoOpRequestTracer;

public interface RequestTracer {
    RequestTracer NOOP = new NoOpRequestTracer();
    <T> void beginNetWork(Request<T> request);
    <T> void endNetwork(Request<T> request, NetworkResponse response, VolleyError error);
    <T> void beginParse(Request<T> request);
    <T> void endParse(Request<T> request, ApiResponse<T> response);
    <T> void finish(Request<T> request);
}
