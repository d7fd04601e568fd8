/*
 * ApiError subtype, built only from a code and message, that callers can catch separately.
 */
package com.bilibili.api.base.util;

public class AuthError extends ApiError {

    public AuthError(int errCode, String errMsg) {
        super(errCode, errMsg);
    }
}
