package com.bilibili;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

import com.bilibili.api.auth.BiliAuthService;

import tv.danmaku.bili.api2.BLAClient;
import tv.danmaku.bili.api2.entity.BLAToken;

/**
 * The newer screens' view of the account: the token is the one the old api2 login stores, so one
 * login serves both; the account's details are its my-info answer, kept once fetched.
 */
public class AccountManager {
    private static final String PREFS = "account";
    private static final String KEY_USER_INFO = "user_info";
    private static final String ACCOUNT_HOST = "https://account.bilibili.com";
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
     * Stores the token, fetches the account's my-info answers for the old storage and for the
     * details here, and returns the details. Blocks: not on the main thread.
     */
    public GiftInfo login(BLAToken token) throws Exception {
        BLAClient client = BLAClient.defaultClient(mContext);
        // The old my-info answer names the account, for a token that came without its mid.
        token.mMid = client.callMyInfo(token).mMid;
        client.saveToken(token);
        GiftInfo info = authService(mContext).myInfo(token.mAccessKey);
        prefs().edit().putString(KEY_USER_INFO, JSON.toJSONString(info)).apply();
        return info;
    }

    /** The account host's API. */
    static BiliAuthService authService(Context context) {
        return new RestClient.ApiBuilder(context).setEndpoint(ACCOUNT_HOST).build().create(BiliAuthService.class);
    }

    void clear() {
        prefs().edit().remove(KEY_USER_INFO).apply();
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
