package com.bilibili;

import android.content.Context;

import com.bilibili.api.base.RequestInterceptor;

import tv.danmaku.bili.api.LibBili;
import tv.danmaku.bili.api2.entity.BLAToken;

/**
 * Adds the parameters that every request of the app's APIs carries: the app key, the platform
 * and, when an account is logged in, its access key.
 */
public class BaseRequestInterceptor implements RequestInterceptor {
    private final Context mContext;

    public BaseRequestInterceptor() {
        this(null);
    }

    public BaseRequestInterceptor(Context context) {
        mContext = context == null ? null : context.getApplicationContext();
    }

    @Override
    public void intercept(RequestFacade request) {
        request.addQueryParam("appkey", LibBili.getAppKey());
        request.addQueryParam("platform", "android");
        BLAToken token = mContext == null ? null : AccountManager.getInstance(mContext).getUser();
        if (token != null)
            request.addQueryParam("access_key", token.mAccessKey);
    }
}
