/*
 * Wraps LoginActivity.startQrLoading as a Runnable, so a reload of the QR key for this activity
 * can be posted or scheduled.
 */
package com.bilibili;

import com.bilibili.tv.ui.usercenter.account.LoginActivity;

/** Loads a new QR key. */
public class QrReloadRunnable implements Runnable {
    private final LoginActivity mActivity;

    public QrReloadRunnable(LoginActivity activity) {
        mActivity = activity;
    }

    @Override
    public void run() {
        LoginActivity.startQrLoading(mActivity);
    }
}
