/*
 * Scales a video view to 1.05 when it gains focus and back to 1 when it loses it, over 150 ms. The
 * constructor's adapter and holder are not kept.
 */
package com.bilibili;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/** The focused video grows a little. */
public class FocusListener implements View.OnFocusChangeListener {
    public FocusListener(RecyclerView.Adapter<?> adapter, RecyclerView.ViewHolder holder) {
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        float scale = hasFocus ? 1.05f : 1f;
        v.animate().scaleX(scale).scaleY(scale).setDuration(150).start();
    }
}
