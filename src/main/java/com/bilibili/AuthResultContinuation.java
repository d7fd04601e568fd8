package com.bilibili;

import com.bilibili.tv.ui.usercenter.account.LoginActivity;

import bolts.Continuation;
import bolts.Task;

/**
 * On the main thread, when the status poll ends: a token completes the token task; a failure
 * loads a new key shortly; a cancelled poll does nothing.
 */
public class AuthResultContinuation implements Continuation<Object, Void> {
    private final LoginActivity mActivity;

    public AuthResultContinuation(LoginActivity activity) {
        mActivity = activity;
    }

    @Override
    public Void then(Task<Object> task) {
        Task<String>.TaskCompletionSource tokenTask = LoginActivity.getAuthTokenTask(mActivity);
        if (task.isFaulted()) {
            if (tokenTask != null)
                tokenTask.trySetError(task.getError());
            LoginActivity.scheduleQrRetry(mActivity);
        } else if (task.getResult() != null && tokenTask != null) {
            tokenTask.trySetResult((String) task.getResult());
        }
        return null;
    }
}
