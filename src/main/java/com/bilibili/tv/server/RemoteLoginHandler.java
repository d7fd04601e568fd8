package com.bilibili.tv.server;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.IOException;

import tv.danmaku.bili.api.exception.BiliApiException;
import tv.danmaku.bili.api2.BLAClient;
import tv.danmaku.bili.api2.entity.BLAToken;

/**
 * Logs this TV in for a phone: "/login" with either userid and pwd (the account's credentials) or
 * mid and access_key (a token of the account). The result is broadcast as
 * ACTION_REMOTE_LOGGEDIN with "result" and "errorcode", and answered as {"code": ...}.
 */
public class RemoteLoginHandler implements HttpServer.Handler {
    public static final String ACTION_REMOTE_LOGGEDIN = "com.bilibili.tv.action.REMOTE_LOGGEDIN";

    private final Context mContext;

    public RemoteLoginHandler(Context context) {
        mContext = context.getApplicationContext();
    }

    public String getPattern() {
        return "/login";
    }

    @Override
    public void handle(HttpServer.Request request, HttpServer.Response response) throws IOException {
        BLAClient client = BLAClient.defaultClient(mContext);
        int code = 0;
        try {
            String accessKey = request.getParam("access_key");
            if (!TextUtils.isEmpty(accessKey)) {
                BLAToken token = new BLAToken();
                token.mAccessKey = accessKey;
                token.mMid = request.getParam("mid");
                client.callMyInfo(token);
                client.saveToken(token);
            } else {
                client.callLogin(request.getParam("userid"), request.getParam("pwd"));
                client.callMyInfo();
            }
        } catch (BiliApiException e) {
            code = e.mCode;
        }
        Intent result = new Intent(ACTION_REMOTE_LOGGEDIN);
        result.putExtra("result", code == 0);
        result.putExtra("errorcode", code);
        mContext.sendBroadcast(result);
        response.mBody = "{\"code\":" + code + "}";
    }
}
