package com.bilibili;

import com.bilibili.tv.ui.usercenter.account.LoginActivity;

import bolts.Continuation;
import bolts.Task;
import tv.danmaku.bili.api2.entity.BLAToken;

/** In the background: the access key becomes the stored account (its mid from my-info) and its details. */
public class AuthResultMapper implements Continuation<String, Task<GiftInfo>> {
    private final LoginActivity mActivity;

    public AuthResultMapper(LoginActivity activity) {
        mActivity = activity;
    }

    @Override
    public Task<GiftInfo> then(Task<String> task) throws Exception {
        if (task.isFaulted() || task.isCancelled())
            return Task.forError(task.getError());
        BLAToken token = new BLAToken();
        token.mAccessKey = task.getResult();
        return Task.forResult(AccountManager.getInstance(mActivity).login(token));
    }
}
