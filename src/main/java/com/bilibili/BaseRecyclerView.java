package com.bilibili;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A list that may keep the focus when it would leave it: when no view lies in a direction,
 * handleFocusLeave decides where the focus goes.
 */
public class BaseRecyclerView extends RecyclerView {
    public BaseRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public View focusSearch(int direction) {
        View next = super.focusSearch(direction);
        if (next == null)
            handleFocusLeave(direction);
        return next;
    }

    /** Returns whether the focus was placed elsewhere. */
    protected boolean handleFocusLeave(int direction) {
        return false;
    }
}
