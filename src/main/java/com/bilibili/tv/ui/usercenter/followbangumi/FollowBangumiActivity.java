/*
 * Shows the bangumi seasons the user subscribes to in a six-column grid, loaded 30 per page.
 * onCreate builds the grid and sends page 1. BangumiCallback clears the loading flag, replaces or
 * extends the adapter's list and turns hasMore off at the last page. Public static accessors hand
 * the page counter, layout manager, adapter, flags and request call to code outside the class.
 * onDestroy nulls the adapter, callback and loading view so that late responses are dropped, and
 * onKeyDown restores lost focus on API 15.
 */
package com.bilibili.tv.ui.usercenter.followbangumi;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.bilibili.AcAnalytics;
import com.bilibili.BangumiClickListener;
import com.bilibili.BangumiFocusListener;
import com.bilibili.BangumiLoader;
import com.bilibili.BangumiScrollListener;
import com.bilibili.BaseAdapter;
import com.bilibili.BaseViewHolder;
import com.bilibili.DimenHelper;
import com.bilibili.ImageLoader;
import com.bilibili.ImageUrlUtils;
import com.bilibili.SeasonListResult;
import com.bilibili.SpacingDecoration;
import com.bilibili.api.bangumi.BiliBangumiSeason;
import com.bilibili.api.base.Callback;
import com.bilibili.tv.BiliTVApplication;
import com.bilibili.tv.R;
import com.bilibili.tv.ui.base.BaseActivity;
import com.bilibili.tv.ui.base.LoadingImageView;
import com.bilibili.tv.widget.ScalableImageView;

import java.util.ArrayList;
import java.util.List;

public class FollowBangumiActivity extends BaseActivity {
    /**
     * Six columns per row in the grid.
     */
    private static final int SPAN_COUNT = 6;

    private BangumiCallback callback;

    /**
     * Page number starting at 1; only a failure or empty result on page 1 replaces the screen with
     * the error or empty view.
     */
    private int page = 1;
    private boolean loading;
    /**
     * Cleared once a page at or past the server's page total arrives, and never set again here.
     */
    private boolean hasMore = true;

    private BangumiLoader bangumiLoader;
    private BangumiAdapter adapter;
    private LoadingImageView loadingView;
    private GridLayoutManager layoutManager;

    /**
     * Returns the page in use and then moves on to the next, e.g. it returns 1 and leaves 2 for
     * the next request.
     */
    public static int getAndIncrementPage(FollowBangumiActivity activity) {
        return activity.page++;
    }

    /**
     * Exposes the grid's layout manager, which onCreate creates and onKeyDown also reads.
     */
    public static GridLayoutManager getLayoutManager(FollowBangumiActivity activity) {
        return activity.layoutManager;
    }

    public static BangumiAdapter getAdapter(FollowBangumiActivity activity) {
        return activity.adapter;
    }

    public static void loadBangumi(FollowBangumiActivity activity) {
        activity.requestBangumi();
    }

    public static boolean isLoading(FollowBangumiActivity activity) {
        return activity.loading;
    }

    public static boolean hasMore(FollowBangumiActivity activity) {
        return activity.hasMore;
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, FollowBangumiActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vertical_title_with_recycler_view);
        AcAnalytics.trackEvent("tv_mybangumi_pageview");
        // The title comes from a string resource, since this screen takes no intent extras.
        bangumiLoader = BangumiLoader.get(getSupportFragmentManager());
        ((TextView) findView(R.id.title)).setText(getString(R.string.my_subscribe));
        loadingView = LoadingImageView.attachTo((FrameLayout) findView(R.id.loading_view_content));

        RecyclerView recyclerView = (RecyclerView) findView(R.id.recycler_view);
        layoutManager = new GridLayoutManager(this, SPAN_COUNT);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // The inner spacing pads the left, right and bottom and is also given to
        // SpacingDecoration; the outer spacing is used only at the top.
        int outerSpacing = DimenHelper.getPixelSize(R.dimen.px_6);
        int innerSpacing = DimenHelper.getPixelSize(R.dimen.px_25);
        recyclerView.setPadding(innerSpacing, outerSpacing, innerSpacing, innerSpacing);
        recyclerView.addItemDecoration(new SpacingDecoration(this, innerSpacing));
        adapter = new BangumiAdapter();
        recyclerView.setAdapter(adapter);
        // The grid takes no focus itself; its cells are made focusable in BangumiViewHolder.
        recyclerView.setFocusable(false);
        recyclerView.addOnScrollListener(new BangumiScrollListener(this));

        // Created before requestBangumi, which hands it to the loader.
        callback = new BangumiCallback();
        requestBangumi();
        loadingView.showLoading();
    }


    /**
     * Handles each page's result; both handlers do nothing once onDestroy has nulled the adapter
     * or the loading view.
     */
    class BangumiCallback implements Callback<SeasonListResult> {
        private BangumiCallback() {}

        @Override
        public boolean isCancelled() {
            // True after onDestroy, the only place where the adapter becomes null.
            return FollowBangumiActivity.this.adapter == null;
        }

        @Override
        public void onError(VolleyError volleyError) {
            if (adapter == null || loadingView == null) return;
            loading = false;
            // A failure on a later page keeps the seasons already on screen.
            if (page == 1) {
                loadingView.showError();
            }
        }

        @Override
        public void onSuccess(SeasonListResult response) {
            if (adapter == null || loadingView == null) return;
            loading = false;
            loadingView.hideLoading();
            // A null response, a null list and an empty list are all treated as no data; after
            // page 1 they change nothing.
            if (response == null || response.mList == null
                    || response.mList.size() == 0) {
                if (page == 1) {
                    loadingView.showEmpty();
                    loadingView.setEmptyText(R.string.nothing_show);
                }
                return;
            }
            // Example: with mPages 4, reaching page 4 clears hasMore and so stops further loading.
            if (page >= response.mPages) {
                hasMore = false;
            }
            List<BiliBangumiSeason> seasons = response.mList;
            if (seasons == null || adapter == null) return;
            // Page 1 replaces the list, and every later page is added after it.
            if (page == 1) {
                adapter.setSeasons(seasons);
            } else {
                adapter.appendSeasons(seasons);
            }
        }
    }

    private void requestBangumi() {
        loading = true;
        // Requests the current page with 30 items per page; loading stays true until a callback
        // clears it.
        bangumiLoader.request(page, 30, callback);
    }

    @Override
    protected void onDestroy() {
        // Nulling these before super makes isCancelled report true and makes the handlers return
        // early.
        adapter = null;
        callback = null;
        loadingView = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On API 15 focus can get lost; give it back to an item of the grid.
        if (Build.VERSION.SDK_INT == 15 && getCurrentFocus() == null && layoutManager != null) {
            // With no visible item the position is RecyclerView.NO_POSITION, so findViewByPosition
            // gives null and the null check skips the focus request.
            int position = layoutManager.findFirstVisibleItemPosition();
            View decoratedChild = layoutManager.findViewByPosition(position);
            if (decoratedChild != null) {
                decoratedChild.requestFocus();
            }
        }
        // Focus is only adjusted here; the key itself still goes to the default handling.
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Binds BiliBangumiSeason entries to grid cells; the list changes only through setSeasons and
     * appendSeasons.
     */
    public static class BangumiAdapter extends BaseAdapter<BaseViewHolder> {
        private List<BiliBangumiSeason> seasons = new ArrayList<>();

        private BangumiAdapter() {}

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return BangumiViewHolder.create(parent);
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            if (holder instanceof BangumiViewHolder) {
                BiliBangumiSeason season = seasons.get(position);
                // Cover and title are set only when present; the cover address goes through the
                // cover-URL conversion using the application context.
                if (season.mCover != null) {
                    ImageLoader.getInstance().displayImage(ImageUrlUtils.toCoverUrl(BiliTVApplication.getInstance().getApplicationContext(),
                            season.mCover), BangumiViewHolder.getCover((BangumiViewHolder) holder));
                }
                if (season.mTitle != null) {
                    BangumiViewHolder.getTitle((BangumiViewHolder) holder).setText(season.mTitle);
                }

                View itemView = holder.itemView;
                // Listeners are rebuilt on every bind, so the click listener carries this cell's
                // current season and position.
                itemView.setOnFocusChangeListener(new BangumiFocusListener(this, holder, itemView));
                itemView.setOnClickListener(new BangumiClickListener(this, season, position));
            }
        }

        @Override
        public int getItemCount() {
            return seasons.size();
        }

        @Override
        public int getItemViewType() {
            return 0;
        }

        /**
         * Takes the given list as the backing list and redraws all cells.
         */
        private void setSeasons(List<BiliBangumiSeason> seasons) {
            this.seasons = seasons;
            notifyDataSetChanged();
        }

        private void appendSeasons(List<BiliBangumiSeason> seasons) {
            // Appended seasons start at the old size, e.g. after one page of 30 the second page
            // begins at index 30.
            int startIndex = this.seasons.size();
            this.seasons.addAll(seasons);
            notifyItemsInserted(startIndex);
        }
    }

    /**
     * Holds the cover and title of one season cell; the fields are private and read through the
     * static getters.
     */
    public static class BangumiViewHolder extends BaseViewHolder {
        private ScalableImageView cover;
        private TextView title;

        public BangumiViewHolder(View itemView) {
            super(itemView);
            cover = (ScalableImageView) findView(itemView, R.id.img);
            title = (TextView) findView(itemView, R.id.title);
            // The cover gets a white shadow drawable, and the cell is made focusable for key
            // navigation.
            cover.setUpDrawable(R.drawable.shadow_white_rect);
            itemView.setFocusable(true);
        }

        public static TextView getTitle(BangumiViewHolder holder) {
            return holder.title;
        }

        public static ScalableImageView getCover(BangumiViewHolder holder) {
            return holder.cover;
        }

        private static BangumiViewHolder create(ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_item_follow_bangumi, parent, false);
            return new BangumiViewHolder(itemView);
        }
    }
}
