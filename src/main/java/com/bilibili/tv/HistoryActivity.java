/*
 * Shows the viewing history as a vertical list of horizontal rows, one row per calendar day, with
 * the newest day first. onCreate checks whether a login token is stored, sets up the grid and
 * starts LoadHistoryTask. When a token exists, the task asks the remote resolver first and
 * otherwise uses the local database store. It groups videos by day through sortHistoryListByDay
 * and sDayComparator, sorts each day newest first and builds the whole adapter tree off the UI
 * thread. onPostExecute attaches that adapter and uses setupSharedViewPool so every row shares one
 * view pool and one presenter mapper; clicking a video opens the player.
 */
package com.bilibili.tv;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.HorizontalGridView;
import android.support.v17.leanback.widget.ItemBridgeAdapter;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.OnChildSelectedListener;
import android.support.v17.leanback.widget.OnItemClickedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.VerticalGridView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.tv.app.StartActivityAction;
import com.bilibili.tv.app.VideoHistoryDBStorage;
import com.bilibili.tv.app.VideoItemPresenter;
import com.bilibili.tv.app.VideosRowPresenter;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpException;
import org.json.JSONException;

import tv.danmaku.android.util.DebugLog;
import tv.danmaku.bili.api.BiliHistoryListResolver;
import tv.danmaku.bili.api.BiliVideoData;
import tv.danmaku.bili.api.BiliVideoDataList;
import tv.danmaku.bili.api.exception.BiliApiException;
import tv.danmaku.bili.api2.BLAClient;
import tv.danmaku.bili.api2.entity.BLAToken;

public class HistoryActivity extends AppActivity {

    private static final String TAG = "History";
    private VerticalGridView mGridView;
    /**
     * Set once in onCreate from the stored token, then read on the background thread to decide
     * whether the remote fetch is tried at all.
     */
    private boolean mHasToken;
    private final OnChildSelectedListener mRowSelectedListener = new OnChildSelectedListener() {
        @Override
        public void onChildSelected(ViewGroup parent, View view, int position, long id) {
        }
    };

    OnItemClickedListener mItemClickedListener = new OnItemClickedListener() {
        @Override
        public void onItemClicked(Object item, Row row) {
            // Row adapters hold only entries taken from the history list, which is why the cast to
            // BiliVideoData holds; a null item does nothing.
            if (item != null) {
                BiliVideoData videoInfo = (BiliVideoData) item;
                startActivity(PlayerActivity.createIntent(HistoryActivity.this,
                        videoInfo));
            }
        }
    };

    /**
     * Shared by all row grids so item views recycle between rows; setupSharedViewPool fills it
     * lazily from the first row holder created.
     */
    private RecyclerView.RecycledViewPool mRecycledViewPool;
    /**
     * Set from the first row's bridge adapter and handed to each later row, so all rows resolve
     * item presenters the same way.
     */
    private ArrayList<Presenter> mPresenterMapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only whether a token exists matters here; with no token the remote history is skipped
        // and only the local store is read.
        BLAToken token = BLAClient.defaultClient(this).loadToken();
        mHasToken = token != null;
        setTitle("播放历史");
        setContentView(R.layout.layout_vertical_grid);
        mGridView = (VerticalGridView) findViewById(R.id.browse_grid);
        int pv = mGridView.getResources().getDimensionPixelSize(R.dimen.px135);
        int pv2 = mGridView.getResources().getDimensionPixelSize(R.dimen.px75);
        mGridView.setPadding(pv, pv2, pv, pv2);
        mGridView.setVerticalMargin(50);
        loadHistory();
    }


    /**
     * Each call starts a new task that builds its own adapter, and on success that adapter
     * replaces the grid's adapter.
     */
    private void loadHistory() {
        new LoadHistoryTask().execute();
    }

    /**
     * The adapter tree is built in doInBackground, while views are touched only in onPreExecute
     * and onPostExecute, which run on the UI thread.
     */
    class LoadHistoryTask extends AsyncTask<Void, Void, BiliVideoDataList> {

        /**
         * Assigned only when the history is non-empty; onPostExecute reads it only under that same
         * condition, so a null result never reaches it.
         */
        private ItemBridgeAdapter bridgeAdapter;
        /**
         * Keyed by day through sDayComparator, so iterating it yields the newest day first.
         */
        private TreeMap<Calendar, BiliVideoDataList> dayVideoListMap;

        @Override
        protected BiliVideoDataList doInBackground(Void... params) {
            dayVideoListMap = new TreeMap<>(sDayComparator);
            BiliVideoDataList history = null;
            if (mHasToken) {
                // A failure of any of the four caught kinds is printed and leaves history null,
                // which sends control to the local fallback below.
                try {
                    DebugLog.d(TAG, "Trying to load history from remote");
                    history = BiliHistoryListResolver.getHistoryList(getApplicationContext(), null);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (HttpException e) {
                    e.printStackTrace();
                } catch (BiliApiException e) {
                    e.printStackTrace();
                }
            }
            // The fallback runs when there is no token, when the remote call threw, or when it
            // returned an empty list.
            if (history == null || history.mList.isEmpty()) {
                DebugLog.v(TAG, "Trying to load history from local");
                VideoHistoryDBStorage storage = new VideoHistoryDBStorage(
                        getApplicationContext());
                history = storage.readHistory(1, 100);
            }
            // Both sources may still yield nothing; the task then returns null and onPostExecute
            // shows the empty-history tip.
            if (history != null && !history.mList.isEmpty()) {
                sortHistoryListByDay(history, dayVideoListMap);
                VideosRowPresenter rowPresenter = new VideosRowPresenter();
                ArrayObjectAdapter rowsAdapter = new ArrayObjectAdapter(rowPresenter);
                // Row headers use the long date style of the China locale, whatever the device
                // locale is.
                DateFormat format = SimpleDateFormat.getDateInstance(DateFormat.LONG, Locale.CHINA);
                // One item presenter serves every row, so the click listener needs to be set only
                // once.
                VideoItemPresenter videosPresenter = new VideoItemPresenter(false);
                videosPresenter.setOnItemClickListener(mItemClickedListener);
                for (Map.Entry<Calendar, BiliVideoDataList> entry : dayVideoListMap.entrySet()) {
                    String dateStr = format.format(entry.getKey().getTime());
                    HeaderItem headerItem = new HeaderItem(dateStr, null);
                    ArrayObjectAdapter itemAdapter = new ArrayObjectAdapter(videosPresenter);
                    ArrayList<BiliVideoData> videoList = entry.getValue().mList;
                    // Sorts the day's videos in place, newest timestamp first, before they are
                    // copied into the row adapter.
                    Collections.sort(videoList, sDateReverseComparator);
                    itemAdapter.addAll(0, videoList);
                    rowsAdapter.add(new ListRow(headerItem, itemAdapter));
                }
                bridgeAdapter = new ItemBridgeAdapter(rowsAdapter);
                return history;
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            showProgress();
        }

        @Override
        protected void onPostExecute(BiliVideoDataList result) {
            hideProgress();
            // This is the same test that guarded the background return, so bridgeAdapter is
            // non-null inside this branch.
            if (result != null && !result.mList.isEmpty()) {
                // The listener runs for each row view holder as it is created, which is where the
                // rows get their shared pool; turning off child clipping lets child views draw
                // outside the grid's bounds.
                bridgeAdapter.setAdapterListener(new ItemBridgeAdapter.AdapterListener() {
                    @Override
                    public void onCreate(ItemBridgeAdapter.ViewHolder itemViewHolder) {
                        if (mGridView != null) {
                            mGridView.setClipChildren(false);
                        }
                        setupSharedViewPool(itemViewHolder.getViewHolder());
                    }
                });
                mGridView.setAdapter(bridgeAdapter);
                mGridView.setVisibility(View.VISIBLE);

                mGridView.requestFocus();
            } else {
                showTips("你还没有看过视频！或者登录后再来看看~");
            }
        }
    }

    @Override
    protected String getPageName() {
        return "History";
    }

    /**
     * The first row holder supplies both the recycled view pool and the presenter mapper, and each
     * later row adopts them. Holders that are not VideosRowPresenter.RowHolder are ignored.
     */
    private void setupSharedViewPool(Presenter.ViewHolder vh) {
        if (vh instanceof VideosRowPresenter.RowHolder) {
            HorizontalGridView hgv = ((VideosRowPresenter.RowHolder) vh).mGridView;
            if (mRecycledViewPool == null) {
                // Initialize the pools for the first time
                mRecycledViewPool = hgv.getRecycledViewPool();
            } else {
                hgv.setRecycledViewPool(mRecycledViewPool);
            }

            ItemBridgeAdapter bridgeAdapter = ((VideosRowPresenter.RowHolder) vh).mItemBridgeAdapter;
            if (mPresenterMapper == null) {
                // Initialize the mapper for the first time
                mPresenterMapper = bridgeAdapter.getPresenterMapper();
            } else {
                bridgeAdapter.setPresenterMapper(mPresenterMapper);
            }
        }
    }

    /**
     * Orders calendars by year, then by day of year, both descending, and ignores the time of day.
     * For example, 10:00 and 22:00 on the same date compare as 0, so TreeMap treats them as one
     * key. Day 120 sorts before day 119 of the same year, and any day of a later year sorts before
     * every day of an earlier year.
     */
    public static Comparator<Calendar> sDayComparator = new Comparator<Calendar>() {
        @Override
        public int compare(Calendar lhs, Calendar rhs) {
            int ll = lhs.get(Calendar.YEAR);
            int rl = rhs.get(Calendar.YEAR);
            if (ll == rl) { // the same year
                int l = lhs.get(Calendar.DAY_OF_YEAR);
                int r = rhs.get(Calendar.DAY_OF_YEAR);
                if (l == r) { // the same day
                    return 0;
                } else { // not the same day
                    return l < r ? 1 : -1;
                }
            } else {
                return ll < rl ? 1 : -1;
            }
        }
    };

    /**
     * Makes one Calendar per video from mDBTimeStamp in the default time zone. Because the map
     * compares by day only, get finds the existing bucket for any time on that day, and the key
     * kept is the first video's calendar for that day. Within a bucket the videos keep the order
     * of the input list.
     */
    private static void sortHistoryListByDay(BiliVideoDataList history, TreeMap<Calendar, BiliVideoDataList> map) {
        for (BiliVideoData videoData : history.mList) {
            Calendar c = new GregorianCalendar();
            c.setTimeInMillis(videoData.mDBTimeStamp);
            BiliVideoDataList list = map.get(c);
            if (list == null) {
                list = new BiliVideoDataList();
                map.put(c, list);
            }
            list.mList.add(videoData);
        }
    }

    /**
     * Newest first: when rhs has the larger mDBTimeStamp the result is positive, so rhs is placed
     * ahead. For example, lhs 1000 and rhs 3000 give 2000, so rhs comes first.
     */
    public static Comparator<BiliVideoData> sDateReverseComparator = new Comparator<BiliVideoData>() {
        @Override
        public int compare(BiliVideoData lhs, BiliVideoData rhs) {
            return (int) (rhs.mDBTimeStamp - lhs.mDBTimeStamp);
        }
    };

    public static Intent createIntent(Context ctx) {
        return new Intent(ctx, HistoryActivity.class);
    }

    /**
     * Wraps the intent from createIntent in a StartActivityAction, for callers that open screens
     * through actions.
     */
    public static StartActivityAction getStartAction(Context context) {
        return StartActivityAction.getAction(context, createIntent(context));
    }

}
