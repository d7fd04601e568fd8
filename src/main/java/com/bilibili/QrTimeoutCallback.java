package com.bilibili;

import android.os.Message;
import android.os.Handler;

import com.bilibili.tv.ui.usercenter.account.LoginActivity;

/** The QR code's time-out: the code is taken away and the reload is offered. */
public class QrTimeoutCallback implements Handler.Callback {
    private static final int MSG_QR_TIMEOUT = 1;
    private final LoginActivity mActivity;

    public QrTimeoutCallback(LoginActivity activity) {
        mActivity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what != MSG_QR_TIMEOUT)
            return false;
        LoginActivity.handleQrError(mActivity, null);
        return true;
    }
}
