package com.bilibili;

import android.os.Handler;

import com.bilibili.tv.ui.usercenter.UserCenterActivity;

/** Shows the time now and again each minute, while the screen lives. */
public class TimeUpdater implements Runnable {
    private final UserCenterActivity mActivity;

    public TimeUpdater(UserCenterActivity activity) {
        mActivity = activity;
    }

    @Override
    public void run() {
        Handler handler = mActivity.getTimeHandler();
        if (handler == null)
            return;
        handler.sendEmptyMessage(0);
        handler.postDelayed(this, UserCenterActivity.TIME_REFRESH_INTERVAL);
    }
}
