/*
 * Highlights a history row on focus. It turns on the frame of the holder's drawLayout and scales
 * the focused view to 105 percent over 150 ms, then back to 100 percent when focus leaves. The
 * holder must be a VideoHistoryActivity.VideoHolder.
 */
package com.bilibili.tv.ui.usercenter.videohistory;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/** A focused history entry shows its frame and grows a little. */
public class FocusChangeListener implements View.OnFocusChangeListener {
    private final RecyclerView.ViewHolder mHolder;

    public FocusChangeListener(VideoHistoryActivity.HistoryAdapter adapter, RecyclerView.ViewHolder holder) {
        mHolder = holder;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        ((VideoHistoryActivity.VideoHolder) mHolder).drawLayout.setUpEnabled(hasFocus);
        float scale = hasFocus ? 1.05f : 1f;
        v.animate().scaleX(scale).scaleY(scale).setDuration(150).start();
    }
}
