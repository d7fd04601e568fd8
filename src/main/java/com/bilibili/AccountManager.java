package com.bilibili;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

import org.apache.http.client.methods.HttpGet;

import tv.danmaku.bili.api.exception.BiliApiException;
import tv.danmaku.bili.api2.BLAClient;
import tv.danmaku.bili.api2.call.BLASite;
import tv.danmaku.bili.api2.entity.BLAToken;
import tv.danmaku.bili.api2.utility.BLAUriBuilder;
import tv.danmaku.bili.http.HttpManager;

/**
 * The newer screens' view of the account: the token is the one the old api2 login stores, so one
 * login serves both; the account's details are its my-info answer, kept once fetched.
 */
public class AccountManager {
    private static final String PREFS = "account";
    private static final String KEY_USER_INFO = "user_info";
    private static AccountManager sInstance;
    private final Context mContext;

    private AccountManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized AccountManager getInstance(Context context) {
        if (sInstance == null)
            sInstance = new AccountManager(context);
        return sInstance;
    }

    public static boolean isLogin(Context context) {
        return getInstance(context).getUser() != null;
    }

    /** The stored token, or null when logged out. */
    public BLAToken getUser() {
        return BLAClient.defaultClient(mContext).loadToken();
    }

    /** The account's details as last fetched, or null. */
    public GiftInfo getUserInfo() {
        String json = prefs().getString(KEY_USER_INFO, null);
        return json == null || getUser() == null ? null : JSON.parseObject(json, GiftInfo.class);
    }

    /**
     * Stores the token, fetches the account's my-info answer for both the old storage and the
     * details here, and returns the details. Blocks: not on the main thread.
     */
    public GiftInfo login(BLAToken token) throws Exception {
        BLAClient client = BLAClient.defaultClient(mContext);
        client.callMyInfo(token);
        client.saveToken(token);
        BLAUriBuilder builder = BLAUriBuilder.parse(BLASite.HTTP_API_BILIBILI_COM);
        builder.path("myinfo");
        builder.setAccessKey(token.mAccessKey);
        builder.appendQueryParameter("type", "json");
        HttpGet request = builder.buildHttpGet();
        String answer = HttpManager.executeForString(mContext, request);
        prefs().edit().putString(KEY_USER_INFO, answer).apply();
        return JSON.parseObject(answer, GiftInfo.class);
    }

    void clear() {
        prefs().edit().remove(KEY_USER_INFO).apply();
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
