package com.bilibili;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A row of the newer screens' lists, with its root view and view lookups.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    public final View rootView;

    public BaseViewHolder(View itemView) {
        super(itemView);
        rootView = itemView;
    }

    public static View findView(View view, int id) {
        return view.findViewById(id);
    }

    public static View findChildView(View view, int id) {
        return view.findViewById(id);
    }
}
