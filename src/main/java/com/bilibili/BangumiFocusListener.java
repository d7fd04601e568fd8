/*
 * Animates a view to 5% larger over 150 ms when it gains focus, and back to normal size when it
 * loses focus.
 */
package com.bilibili;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/** The focused season grows a little. */
public class BangumiFocusListener implements View.OnFocusChangeListener {
    public BangumiFocusListener(RecyclerView.Adapter<?> adapter, RecyclerView.ViewHolder holder, View itemView) {
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // 1.05 enlarges the view by five percent; 1 restores its normal size.
        float scale = hasFocus ? 1.05f : 1f;
        v.animate().scaleX(scale).scaleY(scale).setDuration(150).start();
    }
}
