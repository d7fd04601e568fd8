/*
 * Row that restyles its own children when its selected state changes, giving a search entry a
 * highlighted look and a dimmed look. setSelected walks every direct child and sorts it by type.
 * Text children get a colour and scale, image children swap to a matching search icon and scale,
 * and any other child is shown or hidden. The row background switches along with them, and the
 * remaining overrides only pass through to LinearLayout.
 */
package com.bilibili.tv.ui.side;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bilibili.DimenHelper;
import com.bilibili.tv.R;
import com.bilibili.tv.widget.ShadowTextView;

public class SideSearchLinearLayout extends LinearLayout {

    public SideSearchLinearLayout(Context context) {
        super(context);
    }

    public SideSearchLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideSearchLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * LinearLayout has a four-argument constructor only from API level 21, so this one must not be
     * called on older devices.
     */
    @TargetApi(21)
    public SideSearchLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setSelected(boolean selected) {
        // LinearLayout records the state first; the restyling below then runs on every call, even
        // when the state did not change.
        super.setSelected(selected);

        int childCount = getChildCount();
        if (selected) {
            for (int i = 0; i < childCount; i++) {
                View childAt = getChildAt(i);
                // The type checks run in order, so a child matching ShadowTextView never reaches
                // the ImageView branch. Duration 0 applies the 1.08 scale at once instead of
                // animating it.
                if (childAt instanceof ShadowTextView) {
                    ((ShadowTextView) childAt).setTextColor(DimenHelper.getColor(R.color.white));
                    childAt.animate().scaleX(1.08f).scaleY(1.08f).setDuration(0).start();
                } else if (childAt instanceof ImageView) {
                    ((ImageView) childAt).setImageResource(R.drawable.ic_small_search_white);
                    childAt.animate().scaleX(1.08f).scaleY(1.08f).setDuration(0).start();
                } else {
                    childAt.setVisibility(VISIBLE);
                }
            }
            setBackgroundResource(R.drawable.select_left_item_pink);
        } else {
            for (int i = 0; i < childCount; i++) {
                View childAt = getChildAt(i);
                if (childAt instanceof ShadowTextView) {
                    ((ShadowTextView) childAt).setTextColor(DimenHelper.getColor(R.color.white_50));
                    childAt.animate().scaleX(1.0f).scaleY(1.0f).setDuration(0).start();
                } else if (childAt instanceof ImageView) {
                    ((ImageView) childAt).setImageResource(R.drawable.ic_small_search_white_50);
                    childAt.animate().scaleX(1.0f).scaleY(1.0f).setDuration(0).start();
                } else {
                    // INVISIBLE rather than GONE keeps the child's space, so the row width stays
                    // the same in both states.
                    childAt.setVisibility(INVISIBLE);
                }
            }
            // Resource id 0 removes the background that the selected branch set.
            setBackgroundResource(0);
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public View findFocus() {
        return super.findFocus();
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
    }



}
