package com.bilibili;

import android.support.v7.widget.RecyclerView;

/** An adapter of the home's lists, which says how many view types it has. */
public abstract class TvRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    public abstract int getItemTypeCount();
}
