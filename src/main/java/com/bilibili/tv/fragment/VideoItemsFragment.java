/*
 * Shows the videos of one category tid in a four-column grid, loading 30 items per page and
 * appending pages as the user scrolls near the end. A scroll listener asks for the next page when
 * scrolling stops near the end. VideoDataListLoadTask fetches that page in the background and
 * appends it to mVideosAdpater. The listener and the task share mCurrentPage and mIsLoading, so
 * the listener makes no request while a load is running, and a failed page can be retried.
 * Clicking an item opens PlayerActivity for that video.
 */
package com.bilibili.tv.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.ItemBridgeAdapter;
import android.support.v17.leanback.widget.OnItemClickedListener;
import android.support.v17.leanback.widget.Row;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.bilibili.tv.PlayerActivity;
import com.bilibili.tv.R;
import com.bilibili.tv.app.VideoItemPresenter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;

import org.apache.http.HttpException;
import org.json.JSONException;

import tv.danmaku.bili.api.BiliApi;
import tv.danmaku.bili.api.BiliVideoData;
import tv.danmaku.bili.api.BiliVideoDataList;
import tv.danmaku.bili.api.BiliVideoDataListResolver;
import tv.danmaku.bili.api.exception.BiliApiException;
import tv.danmaku.bili.http.HttpCacheSaver;

public class VideoItemsFragment extends VerticalGridFragment {

    private static final String TID = "tid";
    /**
     * Items requested per page; isLastRow also uses it to estimate how many items have been
     * loaded.
     */
    private static final int PAGE_SIZE = 30;
    private ArrayObjectAdapter mVideosAdpater;
    private int mTid;
    private int mCurrentPage;
    private VideoDataListLoadTask mLoadTask;
    /**
     * True from onPreExecute until onPostExecute of the current load.
     */
    private boolean mIsLoading;
    /**
     * Optional observer, told when the first page starts loading and when each load finishes.
     */
    private LoadCallback mCallback;


    public static VideoItemsFragment newInstance(int tid) {
        VideoItemsFragment fragment = new VideoItemsFragment();
        Bundle args = new Bundle();
        args.putInt(TID, tid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments set by newInstance.
        mTid = getArguments().getInt(TID);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        VideoItemPresenter presenter = new VideoItemPresenter();
        presenter.setOnItemClickListener(mItemClickedListener);
        mVideosAdpater = new ArrayObjectAdapter(presenter);

        Resources resources = view.getResources();
        int paddingH = resources.getDimensionPixelSize(R.dimen.px45), paddingV = resources.getDimensionPixelSize(R.dimen.px75);
        mGridView.setPadding(paddingH, paddingV, paddingH, paddingV);
        mGridView.setItemMargin(8);
        // Four columns, so a 30-item page fills seven full rows plus two items.
        mGridView.setNumColumns(4);
        mGridView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Image loading is paused while the grid settles and resumed once it is idle.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        ImageLoader.getInstance().resume();
                        // Requests the next page only when scrolling stops near the loaded end and
                        // no load is running.
                        if (isLastRow() && !mIsLoading) {
                            // The page counter moves forward before the load starts, and it is
                            // rolled back if the load fails.
                            loadPage(++mCurrentPage);
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        Log.i(getTag(),"on scroll dragging");
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        ImageLoader.getInstance().pause();
                        break;
                }
            }
        });
        ItemBridgeAdapter adapter = new ItemBridgeAdapter(mVideosAdpater);
        setAdpapter(adapter);
    }

    private boolean isLastRow() {
        // Fires within the last 10 items of the expected count. On page 1 the threshold is 1*30-10
        // = 20, so a selected position of 20 or more starts page 2; on page 2 the threshold
        // becomes 50. It counts from mCurrentPage, not from the adapter size.
        return mGridView.getSelectedPosition() >= mCurrentPage * PAGE_SIZE - 10;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts at page 1 only once the activity exists, since doInBackground needs
        // getActivity().
        mCurrentPage = 1;
        loadPage(mCurrentPage);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLoadTask != null) {
            // Only the most recent task is cancelled; a cancelled AsyncTask skips onPostExecute,
            // so the adapter is not touched after destroy.
            mLoadTask.cancel(true);
        }
    }

    private void loadPage(int page) {
        Log.i(getTag(), "loading pge:" + page);
        // Each call builds a new task and overwrites mLoadTask; tid, page size and the default
        // order are fixed for this fragment.
        mLoadTask = new VideoDataListLoadTask(mTid, page, PAGE_SIZE, BiliApi.ListOrder.DEFAULT);
        mLoadTask.execute();
    }

    public void setLoadCallback(LoadCallback cb) {
        mCallback = cb;
    }

    OnItemClickedListener mItemClickedListener = new OnItemClickedListener() {
        @Override
        public void onItemClicked(Object video, Row row) {
            Activity activity = getActivity();
            // Items come from BiliVideoDataList.mList and are cast to BiliVideoData for the player
            // intent.
            if (activity != null && video != null) {
                activity.startActivity(PlayerActivity.createIntent(activity, (BiliVideoData) video));
            }
        }
    };

    class VideoDataListLoadTask extends AsyncTask<Void, Void, BiliVideoDataList> {

        int tid;
        int page;
        int pageSize;
        BiliApi.ListOrder order;

        public VideoDataListLoadTask(int tid, int page, int pageSize, BiliApi.ListOrder order) {
            this.tid = tid;
            this.page = page;
            this.pageSize = pageSize;
            this.order = order;
        }

        @Override
        protected void onPreExecute() {
            mIsLoading = true;
            // onStart fires only for the first page, while onComplete fires after every load.
            if (page <= 1 && mCallback != null) {
                mCallback.onStart();
            }
        }

        @Override
        protected BiliVideoDataList doInBackground(Void... params) {
            BiliVideoDataList list = null;
            HttpCacheSaver cacheSaver = new HttpCacheSaver();
            try {
                // When the fragment has no activity, nothing is fetched and null is returned,
                // which onPostExecute treats like a failure.
                if (getActivity() != null) {
                    list = BiliVideoDataListResolver.getVideoDataListByTid(getActivity(), tid, page,
                            pageSize, order, cacheSaver);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (HttpException e) {
                e.printStackTrace();
            } catch (BiliApiException e) {
                e.printStackTrace();
            }
            // Null on any of the four caught errors; other exceptions are not caught here.
            return list;
        }

        @Override
        protected void onPostExecute(BiliVideoDataList result) {
            mIsLoading = false;
            if (mCallback != null) {
                mCallback.onComplete();
            }
            // Rolls the counter back only when the failed page is still the current one. If page 3
            // fails, mCurrentPage goes from 3 to 2, so the next idle scroll past 50 asks for page
            // 3 again. A failed page 1 is not rolled back.
            if (result == null && page > 1 && page == mCurrentPage) {
                mCurrentPage = page - 1;
            }
            if (result != null) {
                if (page == 1) {
                    // Page 1 replaces the list rather than appending, so reloading the first page
                    // does not duplicate items.
                    mVideosAdpater.clear();

                }
                // Later pages are appended at the end, in the order returned.
                mVideosAdpater.addAll(mVideosAdpater.size(), result.mList);
            }
        }

    }
}
