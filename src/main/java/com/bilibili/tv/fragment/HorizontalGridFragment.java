/*
 * Base fragment whose whole view is one padded HorizontalGridView. Subclasses describe tiles with
 * GridItem and fill the grid through setAdpapter, which attaches the adapter and sets up focus
 * highlighting. setAdpapter uses mGridView, so it must run after onCreateView, as it does from the
 * subclasses' onViewCreated.
 */
package com.bilibili.tv.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v17.leanback.widget.HorizontalGridView;
import android.support.v17.leanback.widget.ItemBridgeAdapter;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.tv.R;
import com.bilibili.tv.app.Hightlighter;

public abstract class HorizontalGridFragment extends Fragment {

    protected HorizontalGridView mGridView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mGridView = (HorizontalGridView) inflater.inflate(R.layout.lb_list_row, container, false);
        // Lets items scroll into and draw over the padding instead of being clipped at it.
        mGridView.setClipToPadding(false);
        Resources r = inflater.getContext().getResources();
        int paddingLeft = r.getDimensionPixelSize(R.dimen.px165);
        int paddingTop = r.getDimensionPixelSize(R.dimen.px75);
        int paddingRight = paddingLeft;
        // Left and right padding match, and bottom padding is twice the top.
        int paddingBottom = paddingTop * 2;
        mGridView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        mGridView.setItemMargin(5);
        return mGridView;
    }

    public void setAdpapter(ItemBridgeAdapter adapter) {
        setAdpapter(adapter, 3);
    }

    /**
     * index goes unchanged to Hightlighter; CategoriesFragment uses the default 3 and
     * RanksFragment passes 1.
     */
    public void setAdpapter(ItemBridgeAdapter adapter, int index) {
        mGridView.setAdapter(adapter);
        Hightlighter.setupGridItemFocusHighlight(adapter, index);
    }

    /**
     * Label, drawable resource and click action for one tile, read directly by the subclasses'
     * presenters.
     */
    protected class GridItem {
        String text;
        Runnable action;
        int image;

        public GridItem(String text, int image, Runnable action) {
            this.text = text;
            this.image = image;
            this.action = action;
        }
    }
}
