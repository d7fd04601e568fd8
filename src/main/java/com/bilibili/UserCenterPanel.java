package com.bilibili;

import android.view.View;

import com.bilibili.tv.R;
import com.bilibili.tv.ui.usercenter.UserCenterActivity;

/** The frame around the focused tile; hidden while the settings button has the focus. */
public class UserCenterPanel {
    private final View mFrame;

    public UserCenterPanel(UserCenterActivity activity) {
        mFrame = activity.findViewById(R.id.draw);
    }

    public void setVisibility(int visibility) {
        mFrame.setVisibility(visibility);
    }
}
