/*
 * Shows hot-video lists as a vertical grid of horizontal rows, choosing what to load from the type
 * name carried in the launching intent. The RANK type loads one row per RankCategory, keyed by
 * category id. Every other type loads the same three hot rows: all, bangumi and original videos.
 * For each row the background task tries a thirty-minute database cache first, then the network up
 * to twice, and caches valid responses. Each finished row is published to the UI thread and
 * appended to a row adapter, which is attached to the grid when the task ends; row holders then
 * share one view pool and one presenter mapper.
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
import android.support.v17.leanback.widget.OnItemClickedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.VerticalGridView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bilibili.tv.app.RankCategory;
import com.bilibili.tv.app.StartActivityAction;
import com.bilibili.tv.app.VideoItemPresenter;
import com.bilibili.tv.app.VideosRowPresenter;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpException;
import org.json.JSONException;

import tv.danmaku.bili.api.BiliApi;
import tv.danmaku.bili.api.BiliVideoData;
import tv.danmaku.bili.api.BiliVideoDataList;
import tv.danmaku.bili.api.BiliVideoDataListResolver;
import tv.danmaku.bili.api.BiliVideoDataListResolver.HotType;
import tv.danmaku.bili.api.exception.BiliApiException;
import tv.danmaku.bili.http.HttpCacheSaver;
import tv.danmaku.bili.kvtdatabase.KVTDBDataStorage;

public class RankListActivity extends AppActivity {
    private static final String TAG = "RankList";
    private Type mType;
    private VerticalGridView mGrid;
    private RecyclerView.RecycledViewPool mRecycledViewPool;
    /**
     * Taken from the first row holder that is set up and given to every later one, in the same way
     * as mRecycledViewPool.
     */
    private ArrayList<Presenter> mPresenterMapper;
    /**
     * Stands for no category id; all three hot rows use it in their cache keys and as their row
     * id.
     */
    private static final int TID_NONE = -1;
    
    @Override
    protected String getPageName() {
        // Gives e.g. "RankList.RANK"; depends on mType, which onCreate sets from the intent.
        return TAG + "." + mType.name();
    }
    
    private static final String TYPE = "type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String stringType = getIntent().getStringExtra(TYPE);
        // The extra must hold an exact Type constant name, as createIntent stores it; a missing or
        // unknown name makes valueOf throw, and the activity fails to start.
        mType = Type.valueOf(stringType);
        // HOT_ALL gets its own page title instead of its row header text.
        if ( mType == Type.HOT_ALL ) {
            setTitle("最热门");
        } else {
            setTitle(mType.mTitle);
        }
        setContentView(R.layout.layout_vertical_grid);
        mGrid = (VerticalGridView) findViewById(R.id.browse_grid);
        loadData();
    }

    private void loadData() {
        if ( mType == Type.RANK ) {
            new LoadRankCategoryListTask().execute();
        } else {
            new LoadRankListTask().execute();
        }
    }
    
    /**
     * The clicked item object is cast to BiliVideoData and handed to the player, so every
     * presenter given this listener must hold BiliVideoData items.
     */
    OnItemClickedListener mVideoItemClickedListener = new OnItemClickedListener() {
        @Override
        public void onItemClicked(Object viewHolder, Row row) {
            if ( viewHolder != null ) {
                Intent intent = PlayerActivity.createIntent(RankListActivity.this, ((BiliVideoData)viewHolder));
                startActivity(intent);
            }
        }
    };
    
    /**
     * The first RowHolder seen donates its RecycledViewPool and presenter mapper, and later rows
     * are switched to those same objects. This lets video item views be recycled between rows
     * instead of each row keeping its own. Holders of other kinds are left alone.
     */
    private void setupSharedViewPool(Presenter.ViewHolder viewHolder) {
        if ( viewHolder instanceof VideosRowPresenter.RowHolder ) {
            HorizontalGridView grid = ((VideosRowPresenter.RowHolder)viewHolder).mGridView;
            RecyclerView.RecycledViewPool viewPool;
            if ( mRecycledViewPool == null ) {
                viewPool = grid.getRecycledViewPool();
                mRecycledViewPool = viewPool;
            } else {
                viewPool = mRecycledViewPool;
                grid.setRecycledViewPool(viewPool);
            }
            ItemBridgeAdapter adapter = ((VideosRowPresenter.RowHolder)viewHolder).mItemBridgeAdapter;
            ArrayList<Presenter> mappers = null;
            if ( mPresenterMapper == null ) {
                mappers = adapter.getPresenterMapper();
                mPresenterMapper = mappers;
            } else {
                mappers = mPresenterMapper;
                adapter.setPresenterMapper(mappers);
            }
        }
    }
    /**
     * Loads the three hot rows; the subclass below reuses its UI steps, retry and cache reading,
     * and replaces only the row list and the remote call.
     */
    private class LoadRankListTask extends AsyncTask<Void, ListRow, Boolean> {
        final static int EXPIRED = 1000 * 60 * 30;
        final static int PAGE_SIZE = 20;
        
        /**
         * Created in onPreExecute so it exists before any publishProgress call; it is then filled
         * row by row on the UI thread.
         */
        ArrayObjectAdapter rowAdpater;
        
        @Override
        protected void onPreExecute() {
            showProgress();
            mGrid.setVerticalMargin(20);
            mGrid.setClipChildren(false);
            int h = mGrid.getResources().getDimensionPixelSize(R.dimen.px135);
            int v = mGrid.getResources().getDimensionPixelSize(R.dimen.px75);
            mGrid.setPadding(h, v, h, v);
            rowAdpater = new ArrayObjectAdapter(new VideosRowPresenter());
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            RankListCacheStorage db = new RankListCacheStorage(getApplicationContext());
            VideoItemPresenter presenter = new VideoItemPresenter();
            presenter.setOnItemClickListener(mVideoItemClickedListener);
            // The order is fixed, so rows always appear as all, bangumi, original, whichever
            // non-RANK type opened the page. A row that fails both cache and network is simply
            // left out.
            Type[] types = new Type[] { Type.HOT_ALL, Type.HOT_BGM, Type.HOT_ORG };
            for (Type type : types) {
                String cacheKey = RankListCacheStorage.getCacheKey(type.mType, TID_NONE);
                BiliVideoDataList dataList = loadCache(db, cacheKey);
                if ( dataList == null ) {
                    dataList = getDataList(db, TID_NONE, type.mType, cacheKey);
                }
                if ( dataList != null ) {
                    ListRow row = createListRow(presenter, TID_NONE, type.mTitle, dataList);
                    publishProgress(row);
                }
            }
            return Boolean.TRUE;
        }
        
        /**
         * try one more if failed
         */
        BiliVideoDataList getDataList(RankListCacheStorage db, int tid, HotType hotType, String cacheKey) {
            BiliVideoDataList dataList = null;
            // At most two tries, retrying only on IOException or HttpException; if loadRemote
            // returns null after a JSON or API error, the loop still ends. E.g. an IOException
            // followed by a success returns the second result, while two IOExceptions return null.
            for (int i = 0; i < 2; i++) {
                try {
                    dataList = loadRemote(db, tid, hotType, cacheKey);
                    break;
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (HttpException e) {
                    e.printStackTrace();
                }
            }
            return dataList;
        }
        
        ListRow createListRow(VideoItemPresenter presenter, int tid, String title, BiliVideoDataList dataList) {
            ArrayObjectAdapter oadapter = new ArrayObjectAdapter(presenter);
            oadapter.addAll(0, dataList.mList);
            HeaderItem header = new HeaderItem(title, null);
            // The row id is the category id, so every hot row shares id -1.
            ListRow row = new ListRow(tid, header, oadapter);
            return row;
        }
        
        BiliVideoDataList loadRemote(RankListCacheStorage db, int tid, HotType hotType, String cacheKey) throws IOException, HttpException {
            BiliVideoDataList dataList;
            try {
                HttpCacheSaver saver = new HttpCacheSaver();
                dataList = BiliVideoDataListResolver.getHotVideoDataList(
                        getApplicationContext(), tid, 1, PAGE_SIZE, saver, hotType);
                // Only valid results are cached, so an error response is never served from the
                // cache on later loads.
                if ( dataList != null && dataList.isValidResult() ) {
                    db.write(cacheKey, saver.mStringBuilder.toString());
                }
                return dataList;
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (BiliApiException e) {
                e.printStackTrace();
            }
            return null;
        }
        
        BiliVideoDataList loadCache(RankListCacheStorage db, String cacheKey) {
            BiliVideoDataList dataList;
            try {
                // EXPIRED is 1000 × 60 × 30 = 1800000 ms, or thirty minutes. Anything that fails
                // to parse returns null, and the caller then goes to the network.
                String cache = db.findValue(cacheKey, EXPIRED);
                dataList = BiliVideoDataListResolver.parseVideoDataList(
                        getApplicationContext(), cache, 1, PAGE_SIZE);
                return dataList;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (BiliApiException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            hideProgress();
            // The row adapter is attached only now, so the rows added in onProgressUpdate appear
            // together once the whole task has finished.
            ItemBridgeAdapter adapter = new ItemBridgeAdapter(rowAdpater);
            adapter.setAdapterListener(new ItemBridgeAdapter.AdapterListener() {
                @Override
                public void onCreate(ItemBridgeAdapter.ViewHolder viewHolder) {
                    // Runs for each new row holder, which is where the shared pool and mapper get
                    // wired in.
                    setupSharedViewPool(viewHolder.getViewHolder());
                }

            });
            mGrid.setAdapter(adapter);
            mGrid.setVisibility(View.VISIBLE);
            mGrid.requestFocus();
        }

        @Override
        protected void onProgressUpdate(ListRow... values) {
            // Runs on the UI thread; each publishProgress call here passes exactly one row.
            rowAdpater.add(values[0]);
        }
    }
    
    private class LoadRankCategoryListTask extends LoadRankListTask {
        /**
         * Read when the task is constructed on the UI thread; its order becomes the row order.
         */
        ArrayList<RankCategory> categories = RankCategory.getCategorys();
        
        @Override
        protected Boolean doInBackground(Void... params) {
            RankListCacheStorage db = new RankListCacheStorage(getApplicationContext());
            VideoItemPresenter presenter = new VideoItemPresenter();
            presenter.setOnItemClickListener(mVideoItemClickedListener);
            BiliVideoDataList dataList;
            for (RankCategory category : categories) {
                int tid = category.getTid();
                // Category rows use HotType.NONE, so their keys look like "NONE_33" for a tid of
                // 33, kept apart from hot keys such as "ALL_-1".
                HotType hotType = HotType.NONE;
                String cacheKey = RankListCacheStorage.getCacheKey(hotType, tid);
                dataList = loadCache(db, cacheKey);
                if ( dataList == null ) {
                    dataList = getDataList(db, tid, hotType, cacheKey);
                }
                if ( dataList != null ) {
                    ListRow row = createListRow(presenter, tid, getString(category.getTitle()), dataList);
                    publishProgress(row);
                }
            }
            // TRUE only when each category produced a row; e.g. ten categories with one failed
            // load give nine rows and FALSE.
            return rowAdpater.size() == categories.size() ? Boolean.TRUE : Boolean.FALSE;
        }
        
        @Override
        BiliVideoDataList loadRemote(RankListCacheStorage db,int tid, HotType hotType, String cacheKey)
                throws IOException, HttpException {
            BiliVideoDataList dataList;
            try {
                HttpCacheSaver saver = new HttpCacheSaver();
                // Lists the category's videos in hot order by tid rather than by hot type.
                dataList = BiliVideoDataListResolver.getVideoDataListByTid(
                        getApplicationContext(), tid, 1, PAGE_SIZE, BiliApi.ListOrder.HOT, saver);
                if ( dataList != null && dataList.isValidResult() ) {
                    db.write(cacheKey, saver.mStringBuilder.toString());
                }
                return dataList;
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (BiliApiException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * mTitle serves as the page title and the hot row header, and mType selects the hot list and
     * the cache key.
     */
    public static enum Type {
        HOT_ALL("全站", HotType.ALL), HOT_BGM("新番", HotType.BANGUMI), HOT_ORG("原创", HotType.ORIGINAL),
        RANK("排行榜", HotType.NONE); 
        String mTitle;
        HotType mType;
        
      Type(String title, HotType type) {
          mTitle = title;
          mType = type;
      }
    }

    private static class RankListCacheStorage extends KVTDBDataStorage {
        private static final String dbName = "kv_rank_list.db";
        
        public RankListCacheStorage(Context context) {
            super(context, dbName);
        }
        
        /**
         * Joins the hot type name and the tid with an underscore. Both parts are needed because
         * hot rows share tid -1 and category rows share type NONE.
         */
        public static String getCacheKey(HotType type, int tid) {
            StringBuilder builder = new StringBuilder();
            builder.append(type.name());
            builder.append("_");
            builder.append(tid);
            return builder.toString();
        }
    }

    /**
     * Stores the enum name, which onCreate turns back into the Type.
     */
    public static Intent createIntent(Context ctx, Type type) {
        Intent intent = new Intent(ctx.getApplicationContext(), RankListActivity.class);
        intent.putExtra(TYPE, type.name());
        return intent;
    }
    
    public static StartActivityAction getStartAction(Context ctx, Type type) {
        return StartActivityAction.getAction(ctx, createIntent(ctx, type));
    }
    
    /**
     * Two launch actions, the hot lists first and then the category ranking, each built by
     * getStartAction.
     */
    public static Runnable[] getActions(Context ctx) {
        Runnable[] actions = new Runnable[] {
                getStartAction(ctx, Type.HOT_ALL),
                getStartAction(ctx, Type.RANK)
        };
        return actions;
    }
}
