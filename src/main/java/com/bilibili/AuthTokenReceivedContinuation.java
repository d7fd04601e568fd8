package com.bilibili;

import com.bilibili.tv.ui.usercenter.account.LoginActivity;

import bolts.Continuation;
import bolts.Task;

/** On the main thread: the token came; the screen shows it is logging in. */
public class AuthTokenReceivedContinuation implements Continuation<String, String> {
    private final LoginActivity mActivity;

    public AuthTokenReceivedContinuation(LoginActivity activity) {
        mActivity = activity;
    }

    @Override
    public String then(Task<String> task) {
        mActivity.showLoadingView();
        return task.getResult();
    }
}
