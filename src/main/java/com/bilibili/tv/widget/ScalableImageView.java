package com.bilibili.tv.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * An image view on Fresco that can be round with a border, and draws its "up" drawable (a frame)
 * over itself while it has the focus.
 */
public class ScalableImageView extends SimpleDraweeView {
    private final UpDrawable mUpDrawable = new UpDrawable(this);

    public ScalableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUpDrawable(int resId) {
        mUpDrawable.setResource(resId);
    }

    public void setRoundAsCircle(boolean round) {
        RoundingParams params = getHierarchy().getRoundingParams();
        params = params != null ? params : new RoundingParams();
        getHierarchy().setRoundingParams(params.setRoundAsCircle(round));
    }

    public void setBorder(int color, int width) {
        RoundingParams params = getHierarchy().getRoundingParams();
        params = params != null ? params : new RoundingParams();
        getHierarchy().setRoundingParams(params.setBorder(color, width));
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Also while the row holding the image has the focus.
        mUpDrawable.draw(canvas, isFocused() || getParent() instanceof View && ((View) getParent()).isFocused());
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        invalidate();
    }
}
