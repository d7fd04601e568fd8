package com.bilibili.tv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** A title of the home's bar. */
public class MainTitleLayout extends LinearLayout {
    public MainTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The focus left for the page: the title stays marked as the page's. */
    public void onDefocus() {
        setSelected(true);
    }
}
