package com.bilibili;

import com.bilibili.tv.ui.usercenter.account.LoginActivity;

import bolts.Continuation;
import bolts.Task;

/** On the main thread: a loaded key is shown and polled, a failure shows the QR error. */
public class QrLoginKeyLoadedContinuation implements Continuation<QrLoginKey, Void> {
    private final LoginActivity mActivity;

    public QrLoginKeyLoadedContinuation(LoginActivity activity) {
        mActivity = activity;
    }

    @Override
    public Void then(Task<QrLoginKey> task) {
        LoginActivity.setQrLoading(mActivity, false);
        if (mActivity.isFinishing())
            return null;
        if (task.isFaulted() || task.isCancelled() || task.getResult() == null)
            LoginActivity.handleQrError(mActivity, task.getError());
        else
            LoginActivity.handleQrScanned(mActivity, task.getResult());
        return null;
    }
}
