/*
 * Click handler kept by the user centre screen; each click starts the side browser from that
 * screen with the settings type and the personal-centre origin.
 */
package com.bilibili;

import android.view.View;

import com.bilibili.tv.ui.side.SideActivity;
import com.bilibili.tv.ui.usercenter.UserCenterActivity;

/** The settings button opens the side browser's settings. */
public class SettingClickListener implements View.OnClickListener {
    private final UserCenterActivity mActivity;

    public SettingClickListener(UserCenterActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onClick(View v) {
        SideActivity.start(mActivity, SideActivity.TYPE_SETTING, SideActivity.FROM_PERSONAL_CENTER);
    }
}
