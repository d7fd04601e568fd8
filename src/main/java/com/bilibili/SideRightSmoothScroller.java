package com.bilibili;

import android.content.Context;
import android.graphics.PointF;

import com.bilibili.tv.ui.side.SideRightGridLayoutManger;

/** The pages' grids scroll to a position the way their layout manager points. */
public class SideRightSmoothScroller extends PositionSmoothScroller {
    private final SideRightGridLayoutManger mManager;

    public SideRightSmoothScroller(SideRightGridLayoutManger manager, Context context) {
        super(context);
        mManager = manager;
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        return mManager.computeScrollVectorForPosition(targetPosition);
    }
}
