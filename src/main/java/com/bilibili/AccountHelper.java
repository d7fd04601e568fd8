/*
 * Logs the user out in three steps: an asynchronous logout call to the account host for the stored
 * token, a logout through the old BLAClient, then removal of the cached account details.
 */
package com.bilibili;

import android.content.Context;

import com.android.volley.VolleyError;
import com.bilibili.api.base.Callback;

import tv.danmaku.bili.api.exception.BiliApiException;
import tv.danmaku.bili.api2.BLAClient;
import tv.danmaku.bili.api2.entity.BLAToken;

public class AccountHelper {
    /**
     * Logs out of the old and the newer screens at once, and tells the account host, whose
     * answer is not waited for.
     */
    public static void logout(Context context) {
        BLAToken token = AccountManager.getInstance(context).getUser();
        // With no stored token the host call is skipped, but the other two steps still run.
        if (token != null) {
            AccountManager.authService(context).logout(token.mAccessKey, new Callback<Void>() {
                @Override
                public boolean isCancelled() {
                    return false;
                }

                @Override
                public void onError(VolleyError error) {
                    Logger.error("AccountHelper", "logout failed", error);
                }

                @Override
                public void onSuccess(Void result) {
                }
            });
        }
        // A failed BLAClient logout is only logged, so the cached details are cleared either way.
        try {
            BLAClient.defaultClient(context).callLogout();
        } catch (BiliApiException e) {
            Logger.error("AccountHelper", "logout failed", e);
        }
        AccountManager.getInstance(context).clear();
    }
}
