/*
 * Shows a TV search panel that switches one RecyclerView between two modes: a list of keyword
 * strings (suggestions or hot keywords) and a paged list of video results, with a category list
 * beside it. Callers push data in through showSuggestions, showKeywords and showResults. Each of
 * these sets displayMode before notifying ResultAdapter, and the adapter reads displayMode,
 * suggestions and results to choose the row type and count. One loading view is shared by
 * updateLoadingState, showLoadingState and showEmptyState, and each of them swaps it against the
 * result list. Row clicks and focus moves go to the SearchCallback, and setSearchCallback and
 * attachKeyboard need the views that onViewCreated assigns.
 */
package com.bilibili.tv.ui.search;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.api.category.CategoryMeta;
import com.bilibili.SearchRequest;
import com.bilibili.SearchKeyword;
import com.bilibili.SearchItem;
import com.bilibili.ImageUrlUtils;
import com.bilibili.Analytics;
import com.bilibili.CategoryProvider;
import com.bilibili.BaseFragment;
import com.bilibili.ResultItemDecoration;
import com.bilibili.SearchRequestCallback;
import com.bilibili.SearchSuggestion;
import com.bilibili.CountFormatter;
import com.bilibili.DimenHelper;
import com.bilibili.tv.R;
import com.bilibili.tv.ui.base.LoadingImageView;
import com.bilibili.tv.widget.DrawRelativeLayout;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class SearchResultFragment extends BaseFragment {
    public static final String TAG = "SearchResultFragment";
    public static final int PAGE_SIZE = 20;

    /**
     * Selects which list the adapter shows; the show* methods set it before each adapter
     * notification.
     */
    static final int MODE_SUGGESTION = 0;
    static final int MODE_RESULT = 1;

    static final int VIEW_TYPE_RESULT = 1;
    static final int VIEW_TYPE_SUGGESTION = 2;

    private SearchResultRecyclerView resultView;
    private LoadingImageView loadingView;
    private CategoryRecyclerView categoryView;
    private LinearLayoutManager layoutManager;
    private ResultAdapter resultAdapter;
    private SearchCallback callback;

    /**
     * Optional view that takes real focus while the loading spinner hides the list, and is made
     * non-focusable again once the list returns.
     */
    private View focusView = null;

    // data
    private List<String> suggestions;
    /**
     * Accumulates results across pages: showResults appends later pages and clears the list on
     * page 1 or when leaving suggestion mode.
     */
    private List<SearchItem.Video> results;

    private SearchRequest searchRequest = null;
    private int displayMode = MODE_SUGGESTION;
    /**
     * Cleared by showResults when a page arrives and set from outside through setLoadingMore.
     */
    private boolean loadingMore = false;
    /**
     * Page number of the last batch passed to showResults.
     */
    private int resultPage;
    // 分区名称的列表
    private ArrayList<String> categoryNames = new ArrayList<>();

    // 供外部辅助类访问
    public static int getDisplayMode(SearchResultFragment fragment) {
        return fragment.displayMode;
    }

    public static LinearLayoutManager getLayoutManager(SearchResultFragment fragment) {
        return fragment.layoutManager;
    }

    public static SearchCallback getCallback(SearchResultFragment fragment) {
        return fragment.callback;
    }

    public static List getSuggestions(SearchResultFragment fragment) {
        return fragment.suggestions;
    }

    public static void performResultClick(SearchResultFragment fragment, SearchItem.Video data) {
        fragment.notifyResultClick(data);
    }

    public static void performSuggestionClick(SearchResultFragment fragment, String keyword) {
        fragment.notifySuggestionClick(keyword);
    }

    public static boolean isLoadingMore(SearchResultFragment fragment) {
        return fragment.loadingMore;
    }

    /**
     * Returns the value just stored, so a caller can set and test the flag in one expression.
     */
    public static boolean setLoadingMore(SearchResultFragment fragment, boolean loadingMore) {
        fragment.loadingMore = loadingMore;
        return loadingMore;
    }

    public static int getResultPage(SearchResultFragment fragment) {
        return fragment.resultPage;
    }

    public static List getResults(SearchResultFragment fragment) {
        return fragment.results;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the view exists so that onViewCreated can attach it at once.
        resultAdapter = new ResultAdapter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_result, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        resultView = findView(view, R.id.result_container);
        resultView.setAdapter(resultAdapter);
        resultView.setListener(new SearchResultRecyclerView.OnFocusIndexListener() {
            @Override
            public void onFocusIndexChanged(int focusIndex) {
                if (callback != null) callback.onItemFocused(focusIndex);
            }
        });

        int margin_width_half = DimenHelper.getPixelSize(R.dimen.px_10);
        int margin_height = DimenHelper.getPixelSize(R.dimen.px_20);
        resultView.setHasFixedSize(true);
        resultView.addItemDecoration(new ResultItemDecoration(this, margin_width_half, margin_height));

        loadingView = findView(view, R.id.loading_view);
        // The cast holds because SearchResultRecyclerView installs its own vertical
        // LinearLayoutManager in its constructor.
        layoutManager = (LinearLayoutManager) resultView.getLayoutManager();
        categoryView = findView(view, R.id.category_container);
        categoryView.setArrowIndicator(findView(view, R.id.category_more));
        categoryView.setSearchResultRecyclerView(resultView);
        categoryView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        categoryView.setAdapter(new CategoryAdapter());
        // Runs last because it hands the category ids to categoryView, which must already be
        // configured.
        loadCategories();
    }

    public void setFocusView(View view) {
        focusView = view;
    }

    protected void setResultVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        resultView.setVisibility(visibility);
    }

    public void setSearchCallback(SearchCallback callback) {
        this.callback = callback;
        // Only valid after onViewCreated, since categoryView is assigned there; category changes
        // reach the same listener instance.
        categoryView.setSearchCallback(callback);
    }

    public void attachKeyboard(SearchKeyboardView keyboardView) {
        resultView.setKeyboardView(keyboardView);
    }

    /**
     * Clears both lists in place rather than replacing them, so the adapter keeps reading the same
     * list objects; a list that was never created is skipped.
     */
    protected void clearData() {
        if (suggestions != null) suggestions.clear();
        if (results != null) results.clear();
    }

    private void notifySuggestionClick(String keyword) {
        // Null or empty keywords are dropped, so an empty suggestion row never starts a search.
        if (callback != null && !TextUtils.isEmpty(keyword)) {
            callback.onSuggestionClicked(keyword);
        }
    }

    private void notifyResultClick(SearchItem.Video data) {
        if (callback != null) callback.onResultClicked(data);
    }

    private void loadCategories() {
        // Builds two index-aligned lists, names for CategoryAdapter and tids for categoryView, so
        // position n in the category list maps to tids[n].
        ArrayList<Integer> tids = new ArrayList<>();
        categoryNames.clear();
        CategoryMeta categoryMeta = CategoryProvider.getCategoryMeta(getActivity());
        // Without category metadata both lists stay empty and categoryView receives no ids.
        if (categoryMeta != null) {
            List<CategoryMeta> categoryMetas = categoryMeta.getChildren();
            List<CategoryMeta> metas = new ArrayList<>(13);
            for (CategoryMeta meta : categoryMetas) {
                metas.add(meta);
            }
            // 添加全部
            metas.add(0, new CategoryMeta(0, "全部", 0));
            // The all-categories entry was inserted at index 0 with tid 0, so every real category
            // shifts one place; for example, the first child ends up at position 1.
            for (CategoryMeta meta : metas) {
                categoryNames.add(meta.mTypeName);
                tids.add(meta.mTid);
            }
            categoryView.setCategoryIds(tids);
        }
    }

    public void showSuggestions(List<SearchSuggestion> keywords) {
        if (keywords != null) {
            Analytics.onEvent("tv_search_suggest");
            // The list is created before clearData so that a first call still has a target to
            // fill.
            if (suggestions == null) suggestions = new ArrayList<>();
            clearData();
            displayMode = MODE_SUGGESTION;
            // An empty reply switches the shared loading view to its empty content and hides the
            // list; the category list keeps its current visibility.
            if (keywords.size() == 0) {
                showLoadingState(true);
                resultAdapter.notifyDataSetChanged();
            } else {
                showLoadingState(false);
                for (SearchSuggestion keyword : keywords) {
                    suggestions.add(keyword.keyword);
                }
                // Categories are hidden in keyword mode and shown again by showResults.
                categoryView.setVisibility(View.INVISIBLE);
                resultAdapter.notifyDataSetChanged();
                // Not animated: the list does not take focus, and the highlight on row 0 is
                // cleared once the rows are laid out.
                resultView.resetFocus(false);
            }
        }
    }

    public void showKeywords(List<SearchKeyword> batches) {
        // Unlike showSuggestions, this does nothing once the fragment has no view, and an empty
        // batch list shows an empty keyword list instead of the empty state.
        if (batches != null && getView() != null) {
            if (suggestions == null) suggestions = new ArrayList<>();
            clearData();
            displayMode = MODE_SUGGESTION;
            showLoadingState(false);
            for (SearchKeyword batch : batches) {
                suggestions.add(batch.mKeyword);
            }
            categoryView.setVisibility(View.INVISIBLE);
            resultAdapter.notifyDataSetChanged();
            resultView.resetFocus(false);
        }
    }

    public void showResults(List<SearchItem> batches, int page, boolean displayMoreDots) {
        if (batches != null) {
            if (results == null) results = new ArrayList<>();
            // Page 1 starts a new result set, and the first page after suggestion mode must also
            // drop the keyword rows; any other page appends. Example: 20 results are shown and
            // page 2 brings 20 more, so nothing is cleared and rows 20 to 39 are inserted.
            if (page == 1 || displayMode == MODE_SUGGESTION) {
                clearData();
                displayMode = MODE_RESULT;
            }
            // The spinner is hidden first because the state methods act only on a visibility
            // change; otherwise showLoadingState(true) below could find the view already visible
            // and never switch it to its empty content.
            updateLoadingState(false, false);
            if (batches.size() == 0 && page == 1) {
                showLoadingState(true);
            } else {
                showLoadingState(false);
            }
            int start = results.size();
            for (SearchItem batch : batches) {
                // Every item must be a SearchItem.Video, or the cast throws.
                results.add((SearchItem.Video) batch);
            }
            resultPage = page;
            // An append notifies only the inserted range, so existing rows and the current focus
            // stay put. A fresh list is fully rebound and focus returns to row 0, taking real
            // focus only when displayMoreDots is true.
            if (start > 0) {
                resultAdapter.notifyItemRangeInserted(start, batches.size());
            } else {
                resultAdapter.notifyDataSetChanged();
                resultView.resetFocus(displayMoreDots);
            }
            categoryView.setVisibility(View.VISIBLE);
            // Allows the next page load to be triggered again.
            loadingMore = false;
        }
    }

    public void selectCategory(int position) {
        categoryView.scrollToPosition(position);
    }

    private void ensureSearchRequest() {
        // Created once and reused by every loadData call.
        if (searchRequest == null) searchRequest = new SearchRequest(getActivity(), "hdpi");
    }

    protected void loadData() {
        ensureSearchRequest();
        searchRequest.load(new SearchRequestCallback(this));
    }

    /**
     * Shows or hides the spinner and returns whether its visibility actually changed, so a call
     * with the current state does nothing and returns false. When showing with setFocus, real
     * focus moves to focusView so it does not stay on the hidden list; when hiding, focusView is
     * made non-focusable again.
     */
    public boolean updateLoadingState(boolean visible, boolean setFocus) {
        boolean shown = loadingView.getVisibility() == View.VISIBLE;
        boolean changed = visible != shown;
        if (changed) {
            int visibility = visible ? View.VISIBLE : View.GONE;
            loadingView.setVisibility(visibility);
            if (visible) {
                loadingView.showLoading();
                if (setFocus && focusView != null) {
                    focusView.setFocusable(true);
                    focusView.requestFocus();
                }
                resultView.setVisibility(View.INVISIBLE);
            } else {
                resultView.setVisibility(View.VISIBLE);
                if (focusView != null) {
                    focusView.setFocusable(false);
                }
            }
        }
        return changed;
    }

    /**
     * Same toggle as updateLoadingState, but when turning on it fills the shared view with its
     * empty content and never touches focusView. If the view is already visible for another
     * reason, nothing changes.
     */
    public void showLoadingState(boolean visible) {
        boolean shown = loadingView.getVisibility() == View.VISIBLE;
        boolean changed = visible != shown;
        if (changed) {
            int visibility = visible ? View.VISIBLE : View.GONE;
            loadingView.setVisibility(visibility);
            if (visible) loadingView.showEmpty();
            if (visible) {
                resultView.setVisibility(View.INVISIBLE);
            } else {
                resultView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same toggle again, showing the error content when turned on; because all three methods share
     * loadingView, hiding through any one of them hides whatever content another one showed.
     */
    public void showEmptyState(boolean visible) {
        boolean shown = loadingView.getVisibility() == View.VISIBLE;
        boolean changed = visible != shown;
        if (changed) {
            int visibility = visible ? View.VISIBLE : View.GONE;
            loadingView.setVisibility(visibility);
            if (visible) loadingView.showError();
            if (visible) {
                resultView.setVisibility(View.INVISIBLE);
            } else {
                resultView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Binds either keyword rows or result rows, never a mix: both the type and the count come from
     * displayMode, so the mode must be set before any notify call.
     */
    public class ResultAdapter extends RecyclerView.Adapter {
        ResultAdapter() {}

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder v;
            switch (viewType) {
                case VIEW_TYPE_RESULT:
                    v = new ResultViewHolder();
                    break;
                case VIEW_TYPE_SUGGESTION:
                default:
                    v = new SuggestionViewHolder();
                    break;
            }
            return v;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            switch (viewType) {
                case VIEW_TYPE_RESULT:
                    ResultViewHolder holder1 = (ResultViewHolder) holder;
                    holder1.bindResult(results.get(position));
                    holder1.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SearchItem.Video data = results.get(position);
                            notifyResultClick(data);
                        }
                    });
                    break;
                case VIEW_TYPE_SUGGESTION:
                    SuggestionViewHolder holder2 = (SuggestionViewHolder) holder;
                    holder2.bindSuggestion(suggestions.get(position));
                    holder2.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String keyword = suggestions.get(position);
                            notifySuggestionClick(keyword);
                        }
                    });
                    break;
                default:
                    break;
            }
        }

        @Override
        public int getItemViewType(int position) {
            return getDisplayMode(SearchResultFragment.this) == MODE_SUGGESTION ? VIEW_TYPE_SUGGESTION : VIEW_TYPE_RESULT;
        }

        @Override
        public int getItemCount() {
            int count = 0;
            // A list that has never been filled counts as zero rows.
            if (getDisplayMode(SearchResultFragment.this) == MODE_SUGGESTION) {
                if (getSuggestions(SearchResultFragment.this) != null)
                    count = getSuggestions(SearchResultFragment.this).size();
            } else {
                if (getResults(SearchResultFragment.this) != null)
                    count = getResults(SearchResultFragment.this).size();
            }
            return count;
        }
    }

    class SuggestionViewHolder extends RecyclerView.ViewHolder {
        public SuggestionViewHolder() {
            super(LayoutInflater.from(getActivity()).inflate(R.layout.recycler_view_item_search_suggestion, resultView, false));
            // The root of the suggestion row layout must be a DrawRelativeLayout for this cast to
            // hold.
            DrawRelativeLayout layout = (DrawRelativeLayout) itemView;
            layout.setUpDrawable(R.drawable.shadow_red_rect_wtih_foreground);
        }

        protected void bindSuggestion(String suggestion) {
            TextView textView = findView(itemView, R.id.text_view);
            textView.setText(suggestion);
        }
    }

    class ResultViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView coverView;
        TextView titleView;
        TextView authorView;
        TextView countView;

        public ResultViewHolder() {
            super(LayoutInflater.from(getActivity()).inflate(R.layout.recycler_view_item_search_result, resultView, false));
            DrawRelativeLayout layout = (DrawRelativeLayout) itemView;
            layout.setUpDrawable(R.drawable.shadow_white_rect_with_foreground);
            coverView = (SimpleDraweeView) itemView.findViewById(R.id.cover);
            titleView = (TextView) itemView.findViewById(R.id.title);
            authorView = (TextView) itemView.findViewById(R.id.uper);
            countView = (TextView) itemView.findViewById(R.id.count);
        }

        protected void bindResult(SearchItem.Video data) {
            coverView.setImageURI(Uri.parse(ImageUrlUtils.formatUrl(getActivity(), data.mCover)));
            titleView.setText(data.mTitle);
            authorView.setText(getString(R.string.search_result_up, data.mAuthor));
            // Play and danmaku counts are each passed through CountFormatter and then inserted
            // into one localized string.
            countView.setText(getString(R.string.search_result_count, CountFormatter.format(data.mPlays), CountFormatter.format(data.mDanmakus)));
        }
    }

    class CategoryAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CategoryViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.recycler_view_item_search_category, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
            // Positions follow categoryNames, which loadCategories fills with the all-categories
            // entry first.
            viewHolder.bindTitle(categoryNames.get(position));
        }

        @Override
        public int getItemCount() {
            return categoryNames == null ? 0 : categoryNames.size();
        }
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
        }

        public void bindTitle(String title) {
            // The root of the inflated category layout must itself be a TextView; the cast is
            // repeated on every bind.
            titleView = (TextView) itemView;
            titleView.setText(title);
        }
    }

    /**
     * Implemented by the host; onItemFocused receives the list index after each up or down move,
     * and the same instance is also handed to categoryView.
     */
    public interface SearchCallback {
        void onResultClicked(SearchItem.Video data);

        void onSuggestionClicked(String keyword);

        void onItemFocused(int focusIndex);

        void onCategoryChanged(int categoryIndex);
    }
}
