/*
 * Lays out the episode selector list and hooks RecyclerView's focus fallback so the adapter hears
 * when downward focus moves past the laid-out children.
 */
package com.bilibili.tv.player.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bilibili.EpisodeSelectorAdapter;

public class EpisodeSelectorAdapter$4 extends LinearLayoutManager {
    final EpisodeSelectorAdapter adapter;

    public EpisodeSelectorAdapter$4(EpisodeSelectorAdapter adapter, Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        this.adapter = adapter;
    }

    @Override
    public View onFocusSearchFailed(View focused, int direction, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The superclass may lay out more items and return a view to focus, or null if there is
        // none.
        View result = super.onFocusSearchFailed(focused, direction, recycler, state);
        // Only downward focus that lands on a view scrolls to it and notifies the adapter with the
        // last child index.
        if (result != null && direction == View.FOCUS_DOWN) {
            // getPosition gives the adapter position of the found view, which scrollToPosition
            // brings on screen.
            scrollToPosition(getPosition(result));
            EpisodeSelectorAdapter.notifyEdgeReached(this.adapter, getChildCount() - 1);
        }
        return result;
    }
}
