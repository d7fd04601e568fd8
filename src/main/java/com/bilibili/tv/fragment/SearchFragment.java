/*
 * Search panes inflate one shared layout and find its title, grid, progress and tips in it;
 * subclasses use these protected fields only after onViewCreated, because they are null before.
 */
package com.bilibili.tv.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v17.leanback.widget.VerticalGridView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.tv.R;

/**
 * Base of the search screen's panes: a title over a grid, with a progress indicator and tips.
 */
public class SearchFragment extends Fragment {
    protected TextView mTitle;
    protected VerticalGridView mGridView;
    protected View mProgress;
    protected TextView mTips;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These casts fail at runtime if the layout's views change type.
        mTitle = (TextView) view.findViewById(R.id.title);
        mGridView = (VerticalGridView) view.findViewById(R.id.browse_grid);
        mProgress = view.findViewById(R.id.progress);
        mTips = (TextView) view.findViewById(R.id.tips);
    }
}
