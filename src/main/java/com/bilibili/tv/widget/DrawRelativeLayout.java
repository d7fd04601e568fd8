/*
 * Shows its frame over its children when it or any descendant holds focus, or when setUpEnabled
 * switched it on. Focus changes and the switch both invalidate, so the frame follows at once.
 */
package com.bilibili.tv.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.bilibili.UpDrawableView;

/**
 * A RelativeLayout that draws its "up" drawable (a frame) over itself while it has the focus or
 * the drawable is enabled.
 */
public class DrawRelativeLayout extends RelativeLayout implements UpDrawableView {
    private final UpDrawable mUpDrawable = new UpDrawable(this);
    private boolean mUpEnabled;

    public DrawRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setUpDrawable(int resId) {
        mUpDrawable.setResource(resId);
    }

    @Override
    public void setUpEnabled(boolean enabled) {
        mUpEnabled = enabled;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // hasFocus() is also true when a child holds focus, so a focused child inside the layout
        // lights the whole layout's frame.
        mUpDrawable.draw(canvas, hasFocus() || mUpEnabled);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        invalidate();
    }
}
