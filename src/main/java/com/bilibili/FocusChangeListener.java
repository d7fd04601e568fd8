package com.bilibili;

import android.view.View;
import android.view.ViewTreeObserver;

import com.bilibili.tv.R;
import com.bilibili.tv.ui.usercenter.UserCenterActivity;

/**
 * Follows the focus on the user centre: the focused tile grows and the frame moves over it; the
 * tile that lost it shrinks back.
 */
public class FocusChangeListener implements ViewTreeObserver.OnGlobalFocusChangeListener {
    private static final float SCALE = 1.1f;
    private final UserCenterActivity mActivity;

    public FocusChangeListener(UserCenterActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        if (oldFocus != null && oldFocus.getParent() == mActivity.getRecyclerView())
            oldFocus.animate().scaleX(1f).scaleY(1f).setDuration(150).start();
        if (newFocus != null && newFocus.getParent() == mActivity.getRecyclerView()) {
            newFocus.animate().scaleX(SCALE).scaleY(SCALE).setDuration(150).start();
            frame(mActivity, newFocus);
            mActivity.setRestoreFocus(false);
        }
    }

    /** Places the frame over the tile, as large as the tile grows. */
    static void frame(UserCenterActivity activity, View tile) {
        View frame = activity.findViewById(R.id.draw);
        int width = (int) (tile.getWidth() * SCALE);
        int height = (int) (tile.getHeight() * SCALE);
        frame.setX(tile.getLeft() + ((View) tile.getParent()).getLeft() - (width - tile.getWidth()) / 2f);
        frame.setY(tile.getTop() + ((View) tile.getParent()).getTop() - (height - tile.getHeight()) / 2f);
        // Laid out again only when its size changes, so that placing it does not start a layout.
        if (frame.getLayoutParams().width != width || frame.getLayoutParams().height != height) {
            frame.getLayoutParams().width = width;
            frame.getLayoutParams().height = height;
            frame.requestLayout();
        }
    }
}
