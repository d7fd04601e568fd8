/*
 * Connects the hot-keyword answer to a SearchResultFragment. An error of any kind turns on the
 * fragment's empty state, and keywords are handed to the fragment as they arrive.
 */
package com.bilibili;

import com.android.volley.VolleyError;
import com.bilibili.api.base.Callback;
import com.bilibili.tv.ui.search.SearchResultFragment;

import java.util.List;

/** Shows the keywords searched most in the search's list, or its error state. */
public class SearchRequestCallback implements Callback<List<SearchKeyword>> {
    private final SearchResultFragment mFragment;

    public SearchRequestCallback(SearchResultFragment fragment) {
        mFragment = fragment;
    }

    @Override
    public boolean isCancelled() {
        // The fragment counts as cancelled once it has lost its activity or its view, so neither
        // callback method runs against a detached or torn-down fragment.
        return mFragment.getActivity() == null || mFragment.getView() == null;
    }

    @Override
    public void onError(VolleyError error) {
        mFragment.showEmptyState(true);
    }

    @Override
    public void onSuccess(List<SearchKeyword> keywords) {
        mFragment.showKeywords(keywords);
    }
}
