/*
 * Base fragment whose whole view is a leanback VerticalGridView inflated from lb_vertical_grid.
 * Subclasses configure mGridView and then install an ItemBridgeAdapter through setAdpapter, which
 * also sets up the focus zoom.
 */
package com.bilibili.tv.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v17.leanback.widget.FocusHighlightHelper;
import android.support.v17.leanback.widget.ItemBridgeAdapter;
import android.support.v17.leanback.widget.VerticalGridView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.tv.R;

public class VerticalGridFragment extends Fragment {

    protected VerticalGridView mGridView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The layout's root must be a VerticalGridView, or this cast fails.
        mGridView = (VerticalGridView) inflater.inflate(R.layout.lb_vertical_grid, container, false);
        return mGridView;
    }

    public void setAdpapter(ItemBridgeAdapter adapter) {
        // Uses a default zoom index of 3 for the focus highlight.
        setAdpapter(adapter, 3);
    }

    /**
     * Call only after onCreateView, because mGridView is null before that; index is passed to
     * leanback as the zoom level.
     */
    public void setAdpapter(ItemBridgeAdapter adapter, int index) {
        mGridView.setAdapter(adapter);
        FocusHighlightHelper.setupBrowseItemFocusHighlight(adapter, index);
    }
}
