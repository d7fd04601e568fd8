/*
 * Focus listener for one title row of the side browser: when the row gains the focus, the pager
 * taken from the title adapter's reference moves to the page at the row's adapter position.
 */
package com.bilibili;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bilibili.tv.ui.side.SideActivity;

/** A title that takes the focus brings its page to the front. */
public class SideTitleFocusListener implements View.OnFocusChangeListener {
    private final SideActivity.TitleAdapter mAdapter;
    private final RecyclerView.ViewHolder mHolder;

    public SideTitleFocusListener(SideActivity.TitleAdapter adapter, RecyclerView.ViewHolder holder) {
        mAdapter = adapter;
        mHolder = holder;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        ViewPager pager = (ViewPager) SideActivity.TitleAdapter.getPagerRef(mAdapter).get();
        // A cleared pager reference, or a row that is no longer bound (NO_POSITION), leaves the
        // pager where it is.
        if (hasFocus && pager != null && mHolder.getAdapterPosition() != RecyclerView.NO_POSITION)
            pager.setCurrentItem(mHolder.getAdapterPosition());
    }
}
