/*
 * Combines the success and error listeners with a cancellation check, for the asynchronous service
 * methods.
 */
package com.bilibili.api.base;

import com.bilibili.ApiResponse;

public interface Callback<T> extends ApiResponse.ErrorListener, ApiResponse.Listener<T> {
    boolean isCancelled();
}
