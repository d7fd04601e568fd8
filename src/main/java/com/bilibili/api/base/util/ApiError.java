/*
 * Volley error that adds a numeric code, printed in front of the message by toString.
 */
package com.bilibili.api.base.util;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

public class ApiError extends VolleyError {
    /**
     * Stays 0 unless the code/message constructor sets it.
     */
    public int mCode;

    public ApiError() {
        super();
    }

    public ApiError(NetworkResponse response) {
        super(response);
    }

    public ApiError(int errCode, String errMsg) {
        super(errMsg);
        mCode = errCode;
    }

    @Override
    public String toString() {
        // For example code 7 yields "[7] " followed by the superclass text.
        return "[" + mCode + "] " + super.toString();
    }
}
