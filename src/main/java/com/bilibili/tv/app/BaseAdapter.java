/*
 * RecyclerView adapter base whose subclasses must return the item at a position.
 */
package com.bilibili.tv.app;

import android.support.v7.widget.RecyclerView;

public abstract class BaseAdapter<T, VH extends RecyclerView.ViewHolder> extends
		RecyclerView.Adapter<VH> {

	public abstract T getItem(int position);
}
