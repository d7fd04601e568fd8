package com.bilibili;

import android.view.View;

import com.bilibili.tv.ui.side.SideActivity;

/** While the search row has the focus, the selected title is shown as left. */
public class SideSearchFocusListener implements View.OnFocusChangeListener {
    private final SideActivity mActivity;

    public SideSearchFocusListener(SideActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus)
            mActivity.resetSelectedLeftItem();
    }
}
