/*
 * Paints the focused child above its siblings by drawing it last, with the rest drawn in their
 * usual relative order. getChildDrawingOrder locates the focused child among the direct children
 * for each step, and getOrder turns that step into the child index to draw.
 */
package com.bilibili.tv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class CustomDrawingOrderRelativeLayout extends RelativeLayout {

    public CustomDrawingOrderRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CustomDrawingOrderRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomDrawingOrderRelativeLayout(Context context) {
        super(context);
        init();
    }

    private void init() {
        setChildrenDrawingOrderEnabled(true);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        View focusChild = getFocusedChild();
        // Remains -1 if no direct child holds focus, and then every step keeps its own index.
        int group = -1;

        for (int o = 0; o < childCount; o++) {
            if (getChildAt(o) == focusChild) {
                group = o;
                break;
            }
        }

        int next = getOrder(childCount, i, group);
        return next;
    }

    private int getOrder(int childCount, int iteniIndex, int focusIndex) {
        int order = iteniIndex;
        int finalItemIndex = childCount - 1;

        // The order is unchanged for steps before the focused index, or when the focused child is
        // the last one already. With 4 children and focus at 0, steps 0 to 3 draw children 1, 2,
        // 3, 0.
        if (focusIndex < 0 || iteniIndex < focusIndex || finalItemIndex == focusIndex) {
            // No,letting normarl drawing order
        } else if (iteniIndex == finalItemIndex) {
            // Select the last item,about to draw the selected item
            order = focusIndex;
        } else if (iteniIndex >= focusIndex && iteniIndex < finalItemIndex){
            // Offset drawing
            order = iteniIndex + 1;
        }

        return order;
    }

}
