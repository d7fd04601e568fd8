package com.bilibili;

import com.android.volley.VolleyError;

/**
 * The two ends of an API call's answer.
 */
public class ApiResponse {
    public interface ErrorListener {
        void onError(VolleyError error);
    }

    public interface Listener<T> {
        void onSuccess(T result);
    }
}
