package com.bilibili;

import android.content.Context;

import tv.danmaku.bili.api.exception.BiliApiException;
import tv.danmaku.bili.api2.BLAClient;

public class AccountHelper {
    /** Logs out of the old and the newer screens at once. */
    public static void logout(Context context) {
        try {
            BLAClient.defaultClient(context).callLogout();
        } catch (BiliApiException e) {
            Logger.error("AccountHelper", "logout failed", e);
        }
        AccountManager.getInstance(context).clear();
    }
}
