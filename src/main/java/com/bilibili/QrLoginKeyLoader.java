/*
 * Implements Callable so that call() builds the QR login URL request from the activity and returns
 * the key that ApiClient's fetch answers; any failure is thrown out of call().
 */
package com.bilibili;

import com.bilibili.tv.ui.usercenter.account.LoginActivity;

import java.util.concurrent.Callable;

/** Fetches a new QR login key. */
public class QrLoginKeyLoader implements Callable<QrLoginKey> {
    private final LoginActivity mActivity;

    public QrLoginKeyLoader(LoginActivity activity) {
        mActivity = activity;
    }

    @Override
    public QrLoginKey call() throws Exception {
        return ApiClient.getInstance(mActivity).fetch(AuthRequests.QrLoginUrl.create(mActivity));
    }
}
