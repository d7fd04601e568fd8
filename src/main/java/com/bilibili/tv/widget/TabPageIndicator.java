/*
 * Builds one focusable text tab per page title of a ViewPager's adapter and keeps tab and page in
 * step. Focusing a tab moves the pager to its page, and the pager's page changes mark the matching
 * tab. DOWN on a tab hands focus to the current page's view, and focus entering the strip lands on
 * the current page's tab. setViewPager must come after the pager has its adapter.
 */
package com.bilibili.tv.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The tab strip of a ViewPager: one tab per page title. A tab that gets the focus shows its page;
 * DOWN moves the focus into the page.
 */
public class TabPageIndicator extends LinearLayout {
    private ViewPager mViewPager;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // The strip itself takes focus only when no tab will.
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // Old tabs are cleared, so calling again rebuilds the strip from the adapter.
        removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            addTab(i, adapter.getPageTitle(i));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setSelectedTab(position);
            }
        });
        // Marks the tab of the page already shown, since the listener fires only on later changes.
        setSelectedTab(viewPager.getCurrentItem());
    }

    private void addTab(final int index, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        tab.setPadding(32, 12, 32, 12);
        tab.setFocusable(true);
        tab.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    mViewPager.setCurrentItem(index, false);
            }
        });
        tab.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                    View page = findPage(mViewPager.getCurrentItem());
                    // Returns false when no page view is found or it takes no focus, letting
                    // normal DOWN navigation run.
                    return page != null && page.requestFocus(View.FOCUS_DOWN);
                }
                return false;
            }
        });
        addView(tab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** The page view shown for the position, found among the pager's children. */
    private View findPage(int position) {
        for (int i = 0; i < mViewPager.getChildCount(); i++) {
            View child = mViewPager.getChildAt(i);
            // The page whose left edge, minus the pager's scroll, is 0 is the one in view. For
            // example, a child at left 2000 with scrollX 2000 matches. A lone child is taken as
            // is.
            if (child.getLeft() - mViewPager.getScrollX() == 0 || mViewPager.getChildCount() == 1)
                return child;
        }
        return null;
    }

    private void setSelectedTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i == position);
            tab.setTextColor(i == position ? Color.WHITE : Color.GRAY);
        }
    }

    /** The strip gives the focus to the tab of the current page. */
    @Override
    public boolean requestFocus(int direction, android.graphics.Rect previouslyFocusedRect) {
        int current = mViewPager == null ? 0 : mViewPager.getCurrentItem();
        // For example, on page 2, focus entering the strip goes to the third tab. If there is no
        // tab at that index or it refuses focus, the default request runs.
        if (current < getChildCount() && getChildAt(current).requestFocus())
            return true;
        return super.requestFocus(direction, previouslyFocusedRect);
    }
}
