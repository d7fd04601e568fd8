package com.bilibili;

import android.view.ViewTreeObserver;

import com.bilibili.tv.ui.side.SideActivity;

/** Back from touch to keys, the selected title takes the focus again. */
public class SideTouchModeListener implements ViewTreeObserver.OnTouchModeChangeListener {
    private final SideActivity mActivity;

    public SideTouchModeListener(SideActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onTouchModeChanged(boolean isInTouchMode) {
        if (!isInTouchMode)
            mActivity.focusSelectedItem();
    }
}
