/*
 * Ignores all touch input, neither intercepting nor handling it, so pages change only through
 * setCurrentItem while touches still reach the page's children.
 */
package com.bilibili.tv.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** A pager that the titles move, not swipes. */
public class FixedViewPager extends ViewPager {
    public FixedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
