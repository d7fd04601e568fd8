/*
 * Passes its code and message unchanged to ApiError's constructor.
 */
package com.bilibili.api.auth;

import com.bilibili.api.base.util.ApiError;

public class AuthStatusError extends ApiError {

    public AuthStatusError(int code, String msg) {
        super(code, msg);
    }

}
