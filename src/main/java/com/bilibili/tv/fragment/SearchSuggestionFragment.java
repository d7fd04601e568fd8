/*
 * Fetches search suggestions for a typed keyword on a background AsyncTask and shows them as a
 * focusable text grid, reporting a chosen suggestion to an optional listener. setKeyWord stores a
 * keyword given before the activity exists, and onActivityCreated loads it. loadKeyWord starts a
 * new task on every call. Each finished task either replaces the grid contents or shows the
 * no-suggestion tip when nothing came back.
 */
package com.bilibili.tv.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.FocusHighlightHelper;
import android.support.v17.leanback.widget.ItemBridgeAdapter;
import android.support.v17.leanback.widget.OnItemClickedListener;
import android.support.v17.leanback.widget.Row;
import android.text.TextUtils;
import android.view.View;

import com.bilibili.api.search.BiliSearchSuggest;
import com.bilibili.tv.R;
import com.bilibili.tv.app.TextPresenter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpException;
import org.json.JSONException;

import tv.danmaku.bili.api.BiliSearchSuggestApi;
import tv.danmaku.bili.api.exception.BiliApiException;
import tv.danmaku.bili.http.HttpCacheSaver;

public class SearchSuggestionFragment extends SearchFragment {
	private ArrayObjectAdapter mArrayAdapter;
	private String mKeyWord;
	private OnSuggestionSelectedListener mSuggestionSelectedListener;

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mGridView.setPadding(50, 50, 50, 50);
		mGridView.setVerticalMargin(10);
		mTips.setText(R.string.search_no_suggestion);
		mTitle.setText("猜你想搜：");

		TextPresenter presenter = new TextPresenter();
		presenter.setOnItemClickedListener(new OnItemClickedListener() {

			@Override
			public void onItemClicked(Object item, Row row) {
				if (mSuggestionSelectedListener != null) {
					mSuggestionSelectedListener.onSelected(item.toString());
				}
			}
		});
		mArrayAdapter = new ArrayObjectAdapter(presenter);
		ItemBridgeAdapter bAdapter = new ItemBridgeAdapter(mArrayAdapter);
		FocusHighlightHelper.setupBrowseItemFocusHighlight(bAdapter, 2);
		mGridView.setAdapter(bAdapter);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (mKeyWord != null) {
			loadKeyWord(mKeyWord);
		}
	}

	public void loadKeyWord(String keyword) {
		new LoadSuggestionTask().execute(keyword);
	}

	/**
	 * Only stores the keyword. Nothing is fetched until onActivityCreated or loadKeyWord.
	 */
	public void setKeyWord(String keyword) {
		if (mKeyWord == null || !mKeyWord.equals(keyword)) {
			mKeyWord = keyword;
		}
	}

	public void setOnSuggestionSelectedListener(OnSuggestionSelectedListener l) {
		mSuggestionSelectedListener = l;
	}

	private class LoadSuggestionTask extends AsyncTask<String, Void, ArrayList<String>> {

		@Override
		protected void onPreExecute() {
			mProgress.setVisibility(View.VISIBLE);
			mTips.setVisibility(View.GONE);
			mGridView.setVisibility(View.GONE);
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			mProgress.setVisibility(View.GONE);
			// Null comes from an empty keyword. An empty list comes from a search with no hits or
			// a request that failed before any entry was added. Both keep the grid hidden and show
			// the tip.
			if (result == null || result.isEmpty()) {
				mTips.setVisibility(View.VISIBLE);
				return;
			}
			mArrayAdapter.clear();
			mArrayAdapter.addAll(0, result);
			mGridView.setSelectedPosition(0);
			mGridView.setVisibility(View.VISIBLE);
		}

		@Override
		protected ArrayList<String> doInBackground(String... params) {
			String keyWord = params[0];
			if (TextUtils.isEmpty(keyWord)) {
				return null;
			}
			ArrayList<String> suggestions = new ArrayList<String>();
			try {
				// Digits-only input such as 123 first offers av123. Since 123 does not match the
				// av pattern below, the remote suggestions are then appended after it.
				if (TextUtils.isDigitsOnly(keyWord)) {
					suggestions.add(0, "av" + keyWord);
				}
				// Input already of the form av plus optional digits, such as av or av42, is
				// offered as it is, with no network request.
				Matcher matcher = Pattern.compile("^av\\d*$").matcher(keyWord);
				if (matcher != null && matcher.find()) {
					suggestions.add(keyWord);
				} else {
					HttpCacheSaver httpCacheSaver = new HttpCacheSaver();
					ArrayList<BiliSearchSuggest> list = BiliSearchSuggestApi.getSuggestList(getActivity(), keyWord,
							httpCacheSaver);
					for (BiliSearchSuggest suggest : list) {
						suggestions.add(suggest.getValue());
					}
				}
				return suggestions;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (BiliApiException e) {
				e.printStackTrace();
			}
			// A request or parse failure still returns what was gathered so far, such as the av
			// entry for digit input, rather than null.
			return suggestions;
		}

	}
	
	public interface OnSuggestionSelectedListener {
		public void onSelected(String keyword);
	}
}
