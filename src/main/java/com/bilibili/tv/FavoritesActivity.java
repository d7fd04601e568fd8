/*
 * Shows the signed-in user's favorite videos in a four-column grid, loaded page by page. onCreate
 * checks for a saved token, builds the grid and asks for page 1. LoadFavoritesTask fetches a page
 * in the background and appends its videos on the main thread. When scrolling stops near the end
 * and no load is running, the scroll listener asks for the next page. mIsLoading, mCurrentPage and
 * mHasNextPage are shared by the listener and the task and change only on the main thread;
 * clicking a video opens the player.
 */
package com.bilibili.tv;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.FocusHighlightHelper;
import android.support.v17.leanback.widget.ItemBridgeAdapter;
import android.support.v17.leanback.widget.OnItemClickedListener;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.VerticalGridView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bilibili.tv.app.StartActivityAction;
import com.bilibili.tv.app.VideoItemPresenter;

import java.io.IOException;

import org.apache.http.HttpException;
import org.json.JSONException;

import tv.danmaku.bili.api.BiliFavoriteVideoApi;
import tv.danmaku.bili.api.BiliVideoData;
import tv.danmaku.bili.api.BiliVideoDataList;
import tv.danmaku.bili.api.exception.BiliApiException;
import tv.danmaku.bili.api2.BLAClient;
import tv.danmaku.bili.api2.entity.BLAToken;

public class FavoritesActivity extends AppActivity {

    private static final String TAG = "Favorites";
    /**
     * Videos per request, also used to estimate how many items are loaded.
     */
    private static final int PAGE_SIZE = 50;

    private boolean mIsLoading;
    private int mCurrentPage;
    private boolean mHasNextPage;
    /**
     * Read once in onCreate; without a token no request is made, and the first page shows the
     * empty tip.
     */
    private boolean mHasToken;
    private VerticalGridView mGridView;
    private ArrayObjectAdapter mArrayAdapter;

    OnItemClickedListener mItemClickedListener = new OnItemClickedListener() {
        @Override
        public void onItemClicked(Object item, Row row) {
            if (item != null) {
                // The item is cast to BiliVideoData, the type the adapter is filled with.
                startActivity(PlayerActivity.createIntent(getApplicationContext(), (BiliVideoData) item));
            }
        }
    };

    RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // !mIsLoading stops a second request while one runs, and mHasNextPage stops requests
            // past the last page.
            if (newState == RecyclerView.SCROLL_STATE_IDLE && isLastRowSelected()
                    && !mIsLoading && mHasNextPage) {
                // The page number advances before the request. A failed page steps the number
                // back, so the next scroll stop requests it again.
                loadFavorites(++mCurrentPage);
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BLAToken token = BLAClient.defaultClient(this).loadToken();
        mHasToken = token != null;
        setTitle("视频收藏");
        setContentView(R.layout.layout_vertical_grid);
        mGridView = (VerticalGridView) findViewById(R.id.browse_grid);
        mGridView.setNumColumns(4);
        int pl = mGridView.getResources().getDimensionPixelSize(R.dimen.px135);
        int pv = mGridView.getResources().getDimensionPixelSize(R.dimen.px75);
        mGridView.setPadding(pl, pv, pl, pv);
        mGridView.setOnScrollListener(mScrollListener);
        VideoItemPresenter presenter = new VideoItemPresenter(false);
        presenter.setOnItemClickListener(mItemClickedListener);
        mArrayAdapter = new ArrayObjectAdapter(presenter);
        ItemBridgeAdapter adapter = new ItemBridgeAdapter(mArrayAdapter);
        mGridView.setAdapter(adapter);
        FocusHighlightHelper.setupBrowseItemFocusHighlight(adapter, 3);
        // Pages are numbered from 1.
        mCurrentPage = 1;
        loadFavorites(mCurrentPage);
    }

    private void loadFavorites(int page) {
        new LoadFavoritesTask(page).execute();
    }

    protected boolean isLastRowSelected() {
        int lastSelectedPosition = mGridView.getSelectedPosition();
        // Uses the pages requested, not the items held: with page 2 the threshold is 2*50-10 = 90.
        return lastSelectedPosition >= mCurrentPage * PAGE_SIZE - 10;
    }

    @Override
    protected String getPageName() {
        return "Favorites";
    }


    public static Intent createIntent(Context context) {
        return new Intent(context.getApplicationContext(), FavoritesActivity.class);
    }

    public static StartActivityAction getStartAction(Context context) {
        Intent intent = createIntent(context);
        return StartActivityAction.getAction(context, intent);
    }

    /**
     * An AsyncTask runs only once, so loadFavorites makes a new task for each page.
     */
    class LoadFavoritesTask extends AsyncTask<Void, Void, BiliVideoDataList> {

        int mPage;
        boolean mFailed;

        LoadFavoritesTask(int page) {
            mPage = page;
        }

        @Override
        protected void onPreExecute() {
            // Set on the main thread before the background work starts, so the scroll listener
            // won't start another load.
            mIsLoading = true;
            showProgress();
        }

        @Override
        protected BiliVideoDataList doInBackground(Void... params) {
            // Every load error is logged and marks the task as failed.
            BiliVideoDataList data = null;
            // Without a token the request is skipped and mFailed stays false, so a null result is
            // handled as an empty success.
            if (mHasToken) {
                mFailed = true;
                try {
                    data = (BiliFavoriteVideoApi.getFavoriteVideoList(getApplicationContext(), mPage, PAGE_SIZE, null));
                    mFailed = false;
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (HttpException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (BiliApiException e) {
                    e.printStackTrace();
                }
            }
            return data;
        }

        @Override
        protected void onPostExecute(BiliVideoDataList result) {
            hideProgress();
            mIsLoading = false;
            if (mFailed) {
                // A failed first page replaces the grid with the loading error tip.
                if (mPage == 1) {
                    mArrayAdapter.clear();
                    showTips(getString(R.string.loading_error));
                    mGridView.setVisibility(View.GONE);
                } else {
                    mCurrentPage--;
                }
                return;
            }
            if (mPage == 1) {
                mArrayAdapter.clear();
                // An empty first page hides the grid and returns before mHasNextPage is
                // set.
                if (result == null || result.mList.isEmpty()) {
                    showTips("你还没有收藏视频！或者登录后来吧~~");
                    mGridView.setVisibility(View.GONE);
                    return;
                }
                mGridView.setVisibility(View.VISIBLE);
                mGridView.requestFocus();
            }
            // A missing result counts as no next page.
            mHasNextPage = result != null ? result.mHasMoreData : false;

            if (result != null) {
                // Appends after the existing items; only one load runs at a time, so pages stack
                // in order.
                mArrayAdapter.addAll(mArrayAdapter.size(), result.mList);
            }
        }
    }
}
