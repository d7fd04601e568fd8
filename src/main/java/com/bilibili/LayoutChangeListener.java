package com.bilibili;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

import com.bilibili.tv.ui.usercenter.UserCenterActivity;

/**
 * Once the tiles are laid out, the first takes the focus unless a view of the screen has it; the
 * frame follows the focused tile.
 */
public class LayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final UserCenterActivity mActivity;

    public LayoutChangeListener(UserCenterActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onGlobalLayout() {
        RecyclerView tiles = mActivity.getRecyclerView();
        View focused = tiles.getFocusedChild();
        if (focused != null)
            FocusChangeListener.frame(mActivity, focused);
        else if (!mActivity.getSettingButton().hasFocus() && tiles.getChildCount() > 0)
            tiles.getChildAt(0).requestFocus();
    }
}
