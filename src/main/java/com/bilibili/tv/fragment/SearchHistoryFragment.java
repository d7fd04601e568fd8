/*
 * Shows the stored search-history keywords as a focusable grid of text items and reports a chosen
 * keyword to an optional listener. onViewCreated styles the inherited grid, tip and title views.
 * When the host activity is created, loadHistory reads the list from the history database and
 * either shows the no-history tip or fills the grid.
 */
package com.bilibili.tv.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.FocusHighlightHelper;
import android.support.v17.leanback.widget.ItemBridgeAdapter;
import android.support.v17.leanback.widget.OnItemClickedListener;
import android.support.v17.leanback.widget.Row;
import android.view.View;

import com.bilibili.tv.R;
import com.bilibili.tv.app.SearchHistoryDBStorage;
import com.bilibili.tv.app.TextPresenter;

import java.util.List;

public class SearchHistoryFragment extends SearchFragment {
	private OnHistorySelectedListener mHistorySelectedListener;

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mGridView.setPadding(50, 50, 50, 50);
		mGridView.setVerticalMargin(10);
		mGridView.setClipChildren(false);
		mTips.setText(R.string.search_no_history);
		mTitle.setText("搜索历史：");
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadHistory();
	}

	/**
	 * Reads the whole history on the calling thread. An empty list only reveals the tip and
	 * attaches no adapter, so the grid stays as onViewCreated left it.
	 */
	private void loadHistory() {
		SearchHistoryDBStorage storage = new SearchHistoryDBStorage(getActivity());
		List<String> histories = storage.readHistory();
		if (histories.isEmpty()) {
			mTips.setVisibility(View.VISIBLE);
		} else {
			TextPresenter textPresenter = new TextPresenter();
			textPresenter.setOnItemClickedListener(new OnItemClickedListener() {

				@Override
				public void onItemClicked(Object item, Row row) {
					// Clicks are dropped while no listener is set. Items come from the
					// List<String> history, so toString yields the stored keyword itself.
					if (mHistorySelectedListener != null) {
						String keyword = item.toString();
						mHistorySelectedListener.onSelected(keyword);
					}
				}
			});
			ArrayObjectAdapter adapter = new ArrayObjectAdapter(textPresenter);
			adapter.addAll(0, histories);
			ItemBridgeAdapter bAdatper = new ItemBridgeAdapter(adapter);
			FocusHighlightHelper.setupBrowseItemFocusHighlight(bAdatper, 2);
			mGridView.setAdapter(bAdatper);
			mGridView.setVisibility(View.VISIBLE);
		}
	}
	
	public void setOnHistorySelectedListener(OnHistorySelectedListener l) {
		mHistorySelectedListener = l;
	}
	
	public interface OnHistorySelectedListener {
		public void onSelected(String keyword);
	}
}
