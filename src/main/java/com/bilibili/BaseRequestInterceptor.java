package com.bilibili;

import com.bilibili.api.base.RequestInterceptor;

import tv.danmaku.bili.api.LibBili;

/**
 * Adds the parameters that every request of the app's APIs carries.
 */
public class BaseRequestInterceptor implements RequestInterceptor {
    @Override
    public void intercept(RequestFacade request) {
        request.addQueryParam("appkey", LibBili.getAppKey());
        request.addQueryParam("platform", "android");
    }
}
