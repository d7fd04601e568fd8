/*
 * Pager that rewrites horizontal D-pad moves so that focus returning to a side list lands on the
 * remembered item rather than on whichever item is nearest. On a left press it asks the pager's
 * normal focus search where focus would go. If that target sits in a list, the list's selected
 * child takes focus instead, or else its first item. A right press with nowhere to go is
 * swallowed. Every other case, and each fallthrough, goes to ViewPager's own key handling, and the
 * focus overrides below only delegate.
 */
package com.bilibili.tv.ui.side;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;

public class SideViewPager extends ViewPager {
    
    
    public SideViewPager(Context context) {
        super(context);
    }

    public SideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are rewritten; key-up events always go straight to ViewPager's
        // handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // super.focusSearch reports the view the standard search would pick, and is
                    // used only to see where the user is heading; it does not move focus itself.
                    View focus = super.focusSearch(findFocus(), FOCUS_LEFT);
                    
                    if (focus instanceof SideSearchLinearLayout) {
                        ViewParent parent = focus.getParent();
                        if (parent instanceof LinearLayout) {
                            LinearLayout linearLayout = (LinearLayout) parent;
                            // Index 2 of the search row's parent is expected to hold the list. Any
                            // other view there skips this redirect, and the key falls through to
                            // default handling.
                            View childAt = linearLayout.getChildAt(2);
                            if (childAt instanceof SideRecyclerView) {
                                SideRecyclerView recyclerView = (SideRecyclerView) childAt;
                                int childCount = recyclerView.getChildCount();
                                // getChildCount covers only attached, laid-out item views. A
                                // selected item that has scrolled out of view is therefore not
                                // found here, and position 0 is tried instead.
                                for (int i = 0; i < childCount; i++) {
                                    View item = recyclerView.getChildAt(i);
                                    if (item.isSelected()) {
                                        item.requestFocus();
                                        return true;
                                    }
                                }
                                View childItem = recyclerView.getLayoutManager().findViewByPosition(0);
                                if (childItem != null) {
                                    // If position 0 is not laid out either, findViewByPosition
                                    // returns null and the key falls through to ViewPager's
                                    // handling.
                                    return childItem.requestFocus();
                                }
                            }
                        }
                    }

                    if (focus instanceof SideLeftSelectLinearLayout) {
                        ViewParent parent = focus.getParent();
                        if (parent instanceof RecyclerView) {
                            RecyclerView recyclerView = (RecyclerView) parent;
                            int childCount = recyclerView.getChildCount();
                            for (int i = 0; i < childCount; i++) {
                                View item = recyclerView.getChildAt(i);
                                if (item.isSelected()) {
                                    item.requestFocus();
                                    // highlight runs after focus has been requested on the
                                    // selected item, and only for items of this row type.
                                    if (item instanceof SideLeftSelectLinearLayout) {
                                        ((SideLeftSelectLinearLayout)item).highlight();
                                    }
                                    return true;
                                }
                            }
                            View childItem = recyclerView.getLayoutManager().findViewByPosition(0);
                            if (childItem != null) {
                                return childItem.requestFocus();
                            }
                        }
                    }


                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    View superFocus = super.focusSearch(findFocus(), FOCUS_RIGHT);

                    if (superFocus == null) {
                        // Returning true consumes the press when nothing lies to the right, so
                        // ViewPager's own arrow handling never runs for it and focus stays where
                        // it is.
                        return true;
                    }

                    break;
            }
        }
        
        return super.dispatchKeyEvent(event);
    }
    
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public View findFocus() {
        getFocusedChild();
        
        return super.findFocus();
    }

    @Override
    public View focusSearch(int direction) {
        return super.focusSearch(direction);
    }

    @Override
    public View focusSearch(View focused, int direction) {
        return super.focusSearch(focused, direction);
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
    }
    
}
