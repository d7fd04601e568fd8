package com.bilibili.tv.app;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

/**
 * A RecyclerView adapter over a list of items; adding tells the view unless notification is off.
 */
public abstract class ArrayAdapter<T, VH extends RecyclerView.ViewHolder> extends BaseAdapter<T, VH> {
    private final Context mContext;
    private final ArrayList<T> mItems = new ArrayList<T>();
    private boolean mNotifyOnChange = true;

    public ArrayAdapter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void add(T item) {
        mItems.add(item);
        if (mNotifyOnChange)
            notifyItemInserted(mItems.size() - 1);
    }

    /**
     * Turning notification back on tells the view of everything added meanwhile.
     */
    public void setNotifyOnChange(boolean notifyOnChange) {
        mNotifyOnChange = notifyOnChange;
        if (notifyOnChange)
            notifyDataSetChanged();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
