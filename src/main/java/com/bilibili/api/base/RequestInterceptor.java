/*
 * Hook that receives a RequestFacade for a request and may add headers, query parameters, and raw
 * or already encoded path parameters; NONE is a shared no-op instance.
 */
package com.bilibili.api.base;

import com.bilibili.NoOpRequestInterceptor;

public interface RequestInterceptor {
    RequestInterceptor NONE = new NoOpRequestInterceptor();

    void intercept(RequestFacade request);

    public interface RequestFacade {
        void addHeader(String name, String value);

        void addQueryParam(String name, String value);

        void addPathParam(String name, String value);

        void addEncodedPathParam(String name, String value);
    }
}
