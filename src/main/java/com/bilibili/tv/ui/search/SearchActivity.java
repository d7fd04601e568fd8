/*
 * Runs search on the TV screen. The keyboard reports typed text and search presses through its
 * Listener, and the result fragment reports suggestion, result, focus and category events through
 * SearchCallback. Typing cancels any pending suggestion request and starts a new SuggestTask,
 * while an empty query makes the fragment load its data again. search() stores the keyword and
 * uses the stored category, so later pages and category changes repeat it. hasMore is set from
 * each page's size and gates the paging that onItemFocused starts.
 */
package com.bilibili.tv.ui.search;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bilibili.RestClient;
import com.bilibili.SearchItem;
import com.bilibili.SearchSuggestion;
import com.bilibili.api.base.Callback;
import com.bilibili.api.category.CategoryMeta;
import com.bilibili.api.search.BiliSearchSuggest;
import com.bilibili.CategoryProvider;
import com.bilibili.tv.PlayerActivity;
import com.bilibili.tv.R;
import com.bilibili.tv.ui.base.BaseActivity;
import com.bilibili.tv.ui.search.api.BiliSearchResultAllNew;
import com.bilibili.tv.ui.search.api.SearchApi;

import java.util.ArrayList;
import java.util.List;

/**
 * The newer search: the keyboard on the left, the suggestions and results (SearchResultFragment)
 * on the right. Typed text asks for suggestions, a suggestion or the keyboard's search runs the
 * search, the category list filters it, and a result opens the player.
 */
public class SearchActivity extends BaseActivity implements SearchResultFragment.SearchCallback, SearchKeyboardView.Listener {
    private static final String EXTRA_CATEGORY = "category";
    private static final String APP_HOST = "https://app.bilibili.com";

    private SearchResultFragment fragment;
    private TextView queryView;
    private String keyword;
    private int categoryId;
    /**
     * Set from the size of each loaded page; while it is false, onItemFocused asks for no further
     * pages.
     */
    private boolean hasMore;
    /**
     * The running suggestion request, cancelled when the query changes again or a search starts.
     */
    private SuggestTask suggestTask;

    /** category is the category the search starts in (0: all). */
    public static void start(Context context, int category) {
        context.startActivity(new Intent(context, SearchActivity.class).putExtra(EXTRA_CATEGORY, category));
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_new_search;
    }

    @Override
    public void onInitView(Bundle savedInstanceState) {
        queryView = (TextView) findView(R.id.title);
        SearchKeyboardView keyboard = (SearchKeyboardView) findView(R.id.keyboard);
        keyboard.setListener(this);
        fragment = (SearchResultFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        fragment.attachKeyboard(keyboard);
        fragment.setSearchCallback(this);
        // Without the extra, the search starts in category 0, the all row.
        categoryId = getIntent().getIntExtra(EXTRA_CATEGORY, 0);
        fragment.selectCategory(categoryPosition(categoryId));
        fragment.loadData();
        keyboard.restoreFocus();
    }

    /** The category's row: 0 is 全部, then the top categories in order. */
    private int categoryPosition(int tid) {
        // Rows come from the top-level category list. For example, a tid found third in that list
        // gives row 3, and an unknown tid gives row 0.
        List<CategoryMeta> categories = CategoryProvider.getCategoryMeta(this).getChildren();
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).mTid == tid)
                return i + 1;
        }
        return 0;
    }

    @Override
    public void onQueryChanged(String query) {
        queryView.setText(query);
        // cancel(false) lets a running request finish, but AsyncTask then skips onPostExecute, so
        // stale suggestions are never delivered.
        if (suggestTask != null)
            suggestTask.cancel(false);
        // An empty query makes the fragment load its data again instead of asking for suggestions.
        if (query.isEmpty()) {
            fragment.loadData();
            return;
        }
        suggestTask = new SuggestTask();
        suggestTask.execute(query);
    }

    @Override
    public void onSearch(String query) {
        search(query, 1);
    }

    @Override
    public void onSuggestionClicked(String keyword) {
        queryView.setText(keyword);
        search(keyword, 1);
    }

    @Override
    public void onResultClicked(SearchItem.Video data) {
        startActivity(PlayerActivity.createIntent(this, data.mAid, data.mTitle));
    }

    /** Near the end of the results, the next page is asked for. */
    @Override
    public void onItemFocused(int focusIndex) {
        // For example, with 20 results, focusing index 15 or later (15 >= 20 - 5) asks for the
        // next page. This happens only in result mode, while hasMore holds and no page is already
        // loading.
        List results = SearchResultFragment.getResults(fragment);
        if (SearchResultFragment.getDisplayMode(fragment) == SearchResultFragment.MODE_RESULT && hasMore && results != null
                && focusIndex >= results.size() - 5 && !SearchResultFragment.isLoadingMore(fragment)) {
            // The flag is set before the request, so further focus moves do not send the same page
            // again.
            SearchResultFragment.setLoadingMore(fragment, true);
            search(keyword, SearchResultFragment.getResultPage(fragment) + 1);
        }
    }

    @Override
    public void onCategoryChanged(int categoryId) {
        // A new category restarts at page 1 of the current keyword; before any search it is only
        // stored for the next one.
        this.categoryId = categoryId;
        if (keyword != null)
            search(keyword, 1);
    }

    private void search(String keyword, final int page) {
        this.keyword = keyword;
        // Pending suggestions are cancelled, so their answer does not reach the fragment after the
        // search.
        if (suggestTask != null)
            suggestTask.cancel(false);
        new RestClient.ApiBuilder(this).setEndpoint(APP_HOST).build().create(SearchApi.SearchApiService.class)
                .searchAll(new SearchApi.SearchParams(keyword, page, null, 0, categoryId), new Callback<BiliSearchResultAllNew>() {
                    @Override
                    public boolean isCancelled() {
                        // Reports the request as cancelled once the activity is finishing.
                        return isFinishing();
                    }

                    @Override
                    public void onError(VolleyError error) {
                        fragment.updateLoadingState(false, false);
                        // Clearing the flag lets a later focus move retry the failed page.
                        SearchResultFragment.setLoadingMore(fragment, false);
                        fragment.showEmptyState(true);
                    }

                    @Override
                    public void onSuccess(BiliSearchResultAllNew result) {
                        List<SearchItem> items = new ArrayList<SearchItem>();
                        // Only the archive list is shown; an empty answer or a missing list yields
                        // an empty page.
                        if (!result.isEmpty() && result.items.archive != null)
                            items.addAll(result.items.archive);
                        // A page with at least PAGE_SIZE items suggests more follow, and a shorter
                        // page ends paging.
                        hasMore = items.size() >= SearchResultFragment.PAGE_SIZE;
                        fragment.showResults(items, page, hasMore);
                    }
                });
    }

    /** Asks for the suggestions of what is typed, off the main thread. */
    private class SuggestTask extends AsyncTask<String, Void, List<SearchSuggestion>> {
        @Override
        protected List<SearchSuggestion> doInBackground(String... query) {
            // Runs on the background thread, so the request is made synchronously and its
            // VolleyError is caught here, giving null to showSuggestions.
            try {
                List<SearchSuggestion> suggestions = new ArrayList<SearchSuggestion>();
                for (BiliSearchSuggest suggest : new RestClient.ApiBuilder(SearchActivity.this).setEndpoint(APP_HOST)
                        .setParser(new SearchApi.SuggestResponseParser()).build().create(SearchApi.SuggestApiService.class).suggest(query[0]))
                    suggestions.add(new SearchSuggestion(suggest.name));
                return suggestions;
            } catch (VolleyError e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<SearchSuggestion> suggestions) {
            // The answer is dropped when the activity is finishing.
            if (!isFinishing())
                fragment.showSuggestions(suggestions);
        }
    }
}
