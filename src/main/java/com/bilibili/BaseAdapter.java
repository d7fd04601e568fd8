package com.bilibili;

import android.support.v7.widget.RecyclerView;

/**
 * An adapter of the newer screens' lists; each adapter has one view type for all its rows.
 */
public abstract class BaseAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public abstract int getItemViewType();

    @Override
    public int getItemViewType(int position) {
        return getItemViewType();
    }

    /** Tells the list that the rows from start to the end were added. */
    public void notifyItemsInserted(int start) {
        notifyItemRangeInserted(start, getItemCount() - start);
    }
}
