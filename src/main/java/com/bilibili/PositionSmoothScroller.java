package com.bilibili;

import android.content.Context;
import android.support.v7.widget.LinearSmoothScroller;

/** A smooth scroll to a list position. */
public abstract class PositionSmoothScroller extends LinearSmoothScroller {
    public PositionSmoothScroller(Context context) {
        super(context);
    }
}
