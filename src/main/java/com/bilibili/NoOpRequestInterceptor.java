/*
 * A request interceptor that leaves every request unchanged.
 */
package com.bilibili;

import com.bilibili.api.base.RequestInterceptor;

public class NoOpRequestInterceptor implements RequestInterceptor {
    @Override
    public void intercept(RequestFacade request) {
    }
}
