package com.bilibili;

import com.bilibili.tv.ui.usercenter.account.LoginActivity;

import bolts.Continuation;
import bolts.Task;
import tv.danmaku.bili.api.exception.BiliApiException;

/** On the main thread: the QR login's end, told to the screen as a password login's would be. */
public class LoginResultContinuation implements Continuation<GiftInfo, Void> {
    private final LoginActivity mActivity;

    public LoginResultContinuation(LoginActivity activity) {
        mActivity = activity;
    }

    @Override
    public Void then(Task<GiftInfo> task) {
        if (mActivity.isFinishing() || task.isCancelled())
            return null;
        if (task.isFaulted()) {
            Exception error = task.getError();
            mActivity.onLoginFailed(error instanceof BiliApiException ? (BiliApiException) error : new BiliApiException(error));
        } else {
            mActivity.onLoginSuccess();
        }
        return null;
    }
}
