/*
 * Row container for the left list whose look follows its selected state: selecting whitens and
 * enlarges its ShadowTextView children, shows the others and sets the pink background, and
 * deselecting reverses each change and clears the background. keepSelected swaps in the gray
 * background alone, and showSelected reapplies the full highlight.
 */
package com.bilibili.tv.ui.side;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.bilibili.DimenHelper;
import com.bilibili.tv.R;
import com.bilibili.tv.widget.ShadowTextView;

public class SideLeftSelectLinearLayout extends LinearLayout {

    public SideLeftSelectLinearLayout(Context context) {
        super(context);
    }

    public SideLeftSelectLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideLeftSelectLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SideLeftSelectLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setSelected(boolean selected) {
        // Highlight runs only on a false-to-true change, so repeated setSelected(true) calls do
        // not overwrite a gray background; unhighlight runs on every false, even when already
        // unselected.
        if (selected && !isSelected()) {
            highlight();
        } else if (!selected) {
            unhighlight();
        }

        // The state changes after styling, so the isSelected() check above still reads the old
        // value.
        super.setSelected(selected);
    }

    public void highlight() {
        final int count = getChildCount();
        for (int index = 0; index < count; index++) {
            View child = getChildAt(index);
            if (child instanceof ShadowTextView) {
                ((ShadowTextView) child).setTextColor(DimenHelper.getColor(R.color.white));
                // Zero duration applies the 1.08 scale at once, through the view animator.
                child.animate()
                        .scaleX(1.08f)
                        .scaleY(1.08f)
                        .setDuration(0)
                        .start();
            } else {
                // Every other child, such as the tag_view marker, is shown here and made
                // invisible, still taking layout space, in unhighlight.
                child.setVisibility(View.VISIBLE);
            }
        }
        setBackgroundResource(R.drawable.select_left_item_pink);
    }

    public void unhighlight() {
        final int count = getChildCount();
        for (int index = 0; index < count; index++) {
            View child = getChildAt(index);
            if (child instanceof ShadowTextView) {
                ((ShadowTextView) child).setTextColor(DimenHelper.getColor(R.color.white_50));
                child.animate()
                        .scaleX(1.0f)
                        .scaleY(1.0f)
                        .setDuration(0)
                        .start();
            } else {
                child.setVisibility(View.INVISIBLE);
            }
        }
        setBackgroundResource(0);
    }

    /** Marks the row as the selected tab while the focus is in the content. */
    public void keepSelected() {
        setBackgroundResource(R.drawable.select_left_item_gray);
    }

    /** Shows the row as the selected tab. */
    public void showSelected() {
        highlight();
    }
}
