/*
 * Global focus watcher for the side browser that sets the activity's focus-moved flag: false
 * whenever a left-list layout gains the focus, true when the focus leaves one for another view.
 */
package com.bilibili;

import android.view.View;
import android.view.ViewTreeObserver;

import com.bilibili.tv.ui.side.SideActivity;
import com.bilibili.tv.ui.side.SideLeftSelectLinearLayout;

/** Notes whether the focus has moved from the title list into the pages. */
public class SideGlobalFocusListener implements ViewTreeObserver.OnGlobalFocusChangeListener {
    private final SideActivity mActivity;

    public SideGlobalFocusListener(SideActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        // If the focus goes to nothing (newFocus is null), the flag stays as it was.
        if (newFocus instanceof SideLeftSelectLinearLayout)
            SideActivity.setFocusMoved(mActivity, false);
        else if (oldFocus instanceof SideLeftSelectLinearLayout && newFocus != null)
            SideActivity.setFocusMoved(mActivity, true);
    }
}
