/*
 * Shows its frame by an explicit switch rather than by focus. setUpEnabled stores the flag and
 * redraws, and draw paints the frame over the text only while the flag is set.
 */
package com.bilibili.tv.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.EditText;

import com.bilibili.UpDrawableView;

/**
 * An EditText that draws its "up" drawable (a frame) over itself while that is enabled.
 */
public class DrawEditText extends EditText implements UpDrawableView {
    private final UpDrawable mUpDrawable = new UpDrawable(this);
    private boolean mUpEnabled;

    public DrawEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setUpDrawable(int resId) {
        mUpDrawable.setResource(resId);
    }

    @Override
    public void setUpEnabled(boolean enabled) {
        mUpEnabled = enabled;
        // Without invalidate, the frame would not change until some later redraw.
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        mUpDrawable.draw(canvas, mUpEnabled);
    }
}
