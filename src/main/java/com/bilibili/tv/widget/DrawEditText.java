package com.bilibili.tv.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.EditText;

import com.bilibili.UpDrawableView;

/**
 * An EditText that draws its "up" drawable (a frame) over itself while that is enabled.
 */
public class DrawEditText extends EditText implements UpDrawableView {
    private Drawable mUpDrawable;
    private boolean mUpEnabled;

    public DrawEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setUpDrawable(int resId) {
        mUpDrawable = getResources().getDrawable(resId, null);
        invalidate();
    }

    @Override
    public void setUpEnabled(boolean enabled) {
        mUpEnabled = enabled;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (mUpDrawable != null && mUpEnabled) {
            mUpDrawable.setBounds(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
            mUpDrawable.draw(canvas);
        }
    }
}
