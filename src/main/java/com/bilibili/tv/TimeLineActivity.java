/*
 * Builds a seven-row broadcast schedule, one row per day from the server date back six days. An
 * AsyncLoader subclass loads the bangumi timeline through TimelineListCacheStorage hooks or the
 * network. fillMapper buckets the entries by calendar day, and each bucket is sorted newest update
 * first and shown as a ListRow under a weekday/date header. As each row holder is created, it
 * takes on the recycled view pool and presenter mapper of the first row, so item views are reused
 * across rows. Clicking an item opens SpecialTopicActivity.
 */
package com.bilibili.tv;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.HorizontalGridView;
import android.support.v17.leanback.widget.ItemBridgeAdapter;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.VerticalGridView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.tv.app.AsyncLoader;
import com.bilibili.tv.app.StartActivityAction;
import com.bilibili.tv.app.TimelineListCacheStorage;
import com.bilibili.tv.app.VideosRowPresenter;
import com.bilibili.tv.utils.StringFormatter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.TreeMap;

import org.apache.http.HttpException;
import org.json.JSONException;

import tv.danmaku.bili.api.BiliTimelineBangumi;
import tv.danmaku.bili.api.BiliTimelineBangumiList;
import tv.danmaku.bili.api.BiliTimelineBangumiListResolver;
import tv.danmaku.bili.api.exception.BiliApiException;
import tv.danmaku.bili.http.HttpCacheSaver;
import tv.danmaku.bili.kvtdatabase.KVTDBDataStorage;

public class TimeLineActivity extends AppActivity {
    private static final String TAG = "TimeLine";
    private VerticalGridView mGridView;
    /**
     * Both fields stay null until the first row holder is created; after that they hold that row's
     * pool and mapper, which every later row adopts.
     */
    private RecyclerView.RecycledViewPool mRecycledViewPool;
    private ArrayList<Presenter> mPresenterMapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("放送时间表");
        setContentView(R.layout.layout_vertical_grid);
        mGridView = (VerticalGridView) findViewById(R.id.browse_grid);
        int paddingH = mGridView.getResources().getDimensionPixelSize(R.dimen.px135);
        int paddingV = mGridView.getResources().getDimensionPixelSize(R.dimen.px75);
        mGridView.setPadding(paddingH, paddingV, paddingH, paddingV);
        mGridView.setVerticalMargin(30);
        // Lets child views draw outside the grid's own bounds.
        mGridView.setClipChildren(false);
        loadTimeLine();
    }

    private void loadTimeLine() {
        new LoadTimeLineTask(this).execute();
    }

    @Override
    protected String getPageName() {
        return TAG;
    }

    private class LoadTimeLineTask extends AsyncLoader<BiliTimelineBangumiList> {

        public LoadTimeLineTask(Context context) {
            super(context);
        }

        @Override
        protected void onPreExecute() {
            showProgress();
        }

        @Override
        protected void onPostExecute(BiliTimelineBangumiList result) {
            hideProgress();
            // Shows the grid only for a non-null list that passes its own isValidResult check;
            // otherwise it shows a tip.
            if (isValidResult(result)) {
                VideosRowPresenter rowPresenter = new VideosRowPresenter();
                ArrayObjectAdapter rowAdapter = new ArrayObjectAdapter(rowPresenter);
                ArrayList<BiliTimelineBangumiList> bangumiListMapper = new ArrayList<>();
                fillMapper(result, bangumiListMapper);
                // The header shows the short weekday name in Chinese, two spaces, then month-day.
                DateFormat dateFormat = new SimpleDateFormat("EE  MM-dd", Locale.CHINA);
                // Row i shows the day i days before the server date. fillMapper always adds a slot
                // for each of the first seven days, so get(0) through get(6) exist even on days
                // with no entries.
                for (int i = 0; i < 7; i++) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(result.mServerDate);
                    calendar.add(Calendar.DAY_OF_MONTH, -i);
                    BiliTimelineBangumiList group = bangumiListMapper.get(i);
                    Collections.sort(group.mList, sDateReverseComparator);
                    ArrayObjectAdapter itemsAdapter = new ArrayObjectAdapter(new BangumiItemPresenter());
                    itemsAdapter.addAll(0, group.mList);
                    // The header id equals the row index, which is the day offset.
                    HeaderItem header = new HeaderItem(i, dateFormat.format(calendar.getTime()), null);
                    ListRow row = new ListRow(header, itemsAdapter);
                    rowAdapter.add(row);
                }
                ItemBridgeAdapter bAdapter = new ItemBridgeAdapter(rowAdapter);
                // Called for each row view holder the bridge adapter creates, which is where the
                // view pool and presenter mapper sharing is set up.
                bAdapter.setAdapterListener(new ItemBridgeAdapter.AdapterListener() {
                    @Override
                    public void onCreate(ItemBridgeAdapter.ViewHolder vh) {
                        setupSharedViewPool(vh.getViewHolder());
                    }
                });
                mGridView.setAdapter(bAdapter);
                mGridView.setVisibility(View.VISIBLE);
                mGridView.requestFocus();
            } else {
                showTips("呃哦，加载数据失败咯");
            }
        }

        /**
         * Groups entries in a TreeMap keyed by Calendar with sDayComparator, so entries with the
         * same year and day-of-year share a bucket whatever their time of day. Entries dated after
         * the server date, or more than eight days before it, are never looked up and are dropped.
         */
        private void fillMapper(BiliTimelineBangumiList result, ArrayList<BiliTimelineBangumiList> bangumiListMapper) {
            BiliTimelineBangumiList group;
            TreeMap<Calendar, BiliTimelineBangumiList> groupMap = new TreeMap<>(sDayComparator);
            Calendar calendar;
            for (BiliTimelineBangumi bangumi : result.mList) {
                calendar = bangumi.getCalendar();
                group = groupMap.get(calendar);
                if (group == null) {
                    group = new BiliTimelineBangumiList();
                    groupMap.put(calendar, group);
                }
                group.mList.add(bangumi);
            }

            // Days beyond the first week are merged into the first group
            BiliTimelineBangumiList todayList = null;
            for (int i = 0; i < 9; i++) {
                calendar = Calendar.getInstance();
                calendar.setTime(result.mServerDate);
                calendar.add(Calendar.DAY_OF_MONTH, -i);
                // Removing each group as it is claimed means it is used once. The lookup goes
                // through the comparator, so the time of day in this Calendar does not matter.
                group = groupMap.remove(calendar);
                // For offsets 7 and 8, a group is appended to slot 0. For example, an entry eight
                // days old appears in the server-date row. A null group at those offsets falls to
                // the else branch and adds an empty slot that no row reads.
                if (i >= 7 && group != null) {
                    if (todayList == null) {
                        // Slot 0 already exists here, because iterations 0 through 6 each added
                        // one.
                        todayList = bangumiListMapper.get(0);
                    }
                    todayList.mList.addAll(group.mList);
                } else {
                    if (group == null) {
                        group = new BiliTimelineBangumiList();
                    }
                    bangumiListMapper.add(group);
                }
            }
        }

        @Override
        protected boolean isValidResult(BiliTimelineBangumiList data) {
            return data != null && data.isValidResult();
        }

        @Override
        protected long getExpiredTime() {
            // Expiry, cache key and storage all come from TimelineListCacheStorage, the storage
            // SubscriptionActivity also reads its cached timeline from.
            return TimelineListCacheStorage.getCacheExpiredDuration();
        }

        @Override
        protected BiliTimelineBangumiList onLoadDataFromRemote(HttpCacheSaver cacheSaver) throws Retry {
            try {
                BiliTimelineBangumiList bangumiList = BiliTimelineBangumiListResolver.getBangumiList(mContext, cacheSaver);
                return bangumiList;
            } catch (IOException e) {
                e.printStackTrace();
                retry();
            } catch (HttpException e) {
                e.printStackTrace();
                retry();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (BiliApiException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected BiliTimelineBangumiList onLoadDataFromCache(String cache) throws JSONException {
            try {
                return BiliTimelineBangumiListResolver.parseBangumiList(mContext, cache);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (BiliApiException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected String getCacheKey() {
            return TimelineListCacheStorage.getCacheKey();
        }

        @Override
        protected KVTDBDataStorage openDBStorage() {
            return new TimelineListCacheStorage(mContext);
        }
    }

    class BangumiItemPresenter extends Presenter {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bangumi, parent, false);
            // Each item view gets a new Holder, which installs itself as the click listener.
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object o) {
            ((Holder) viewHolder).setData((BiliTimelineBangumi) o);
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {
            ((Holder)viewHolder).setData(null);
        }
    }

    class Holder extends Presenter.ViewHolder implements View.OnClickListener{
        ImageView image;
        TextView count;
        TextView title;

        BiliTimelineBangumi data;

        public Holder(View view) {
            super(view);
            image = (ImageView)view.findViewById(R.id.image);
            count = (TextView)view.findViewById(R.id.count);
            title = (TextView)view.findViewById(R.id.title);
            view.setOnClickListener(this);
        }

        /**
         * A null argument, which onUnbindViewHolder passes, changes nothing, so the holder keeps
         * its previous data, image and text until it is rebound.
         */
        void setData(BiliTimelineBangumi data) {
            if (data != null) {
                this.data = data;
                ImageLoader.getInstance().displayImage(data.mCover, image);
                count.setText(getCount(data));
                title.setText(data.mTitle);
            }
        }

        /**
         * Same labelling rules as the subscription screen: a leading '-' gives "全集", a later dash
         * or an all-digit count such as "7" gives "第7话", and anything else is shown as it is.
         */
        private String getCount(BiliTimelineBangumi data) {
            String count = data.mBangumiCount;
            int n = count.indexOf('-');
            if (n == 0) {
                count = "全集";
            } else if (n > 0 || TextUtils.isDigitsOnly(count)) {
                count = StringFormatter.format("第%s话", count);
            }
            return count;
        }

        @Override
        public void onClick(View view) {
            if (data != null) {
                startActivity(SpecialTopicActivity.createIntent(getApplicationContext(), data.mTitle, data.mSpid));
            }
        }
    }

    /**
     * The first RowHolder donates its RecycledViewPool and presenter mapper, and each later
     * RowHolder is given those same instances, so all rows recycle item views from one pool.
     * Holders of any other type are ignored.
     */
    private void setupSharedViewPool(Presenter.ViewHolder viewHolder) {
        if (viewHolder instanceof VideosRowPresenter.RowHolder) {
            HorizontalGridView view = ((VideosRowPresenter.RowHolder) viewHolder).mGridView;
            if (mRecycledViewPool == null) {
                mRecycledViewPool = view.getRecycledViewPool();
            } else {
                view.setRecycledViewPool(mRecycledViewPool);
            }
            ItemBridgeAdapter bridgeAdapter = ((VideosRowPresenter.RowHolder)viewHolder).mItemBridgeAdapter;
            if (mPresenterMapper == null) {
                mPresenterMapper = bridgeAdapter.getPresenterMapper();
            } else {
                bridgeAdapter.setPresenterMapper(mPresenterMapper);
            }
        }
    }

    public static Runnable getStartAction(Context context) {
        return StartActivityAction.getAction(context, createIntent(context));
    }

    private static Intent createIntent(Context context) {
        return new Intent(context.getApplicationContext(), TimeLineActivity.class);
    }

    /**
     * Orders calendars by year, then by day-of-year, with later days first: day 101 sorts before
     * day 100 of the same year because comparing 100 with 101 returns 1. Time of day is ignored,
     * and a result of 0 is what makes two calendars the same TreeMap key.
     */
    public static Comparator<Calendar> sDayComparator = new Comparator<Calendar>() {
        @Override
        public int compare(Calendar lhs, Calendar rhs) {
            int leftYear = lhs.get(Calendar.YEAR);
            int rightYear = rhs.get(Calendar.YEAR);
            int res;
            if (leftYear != rightYear) {
                res = leftYear < rightYear ? 1 : -1;
            } else {
                int leftDay = lhs.get(Calendar.DAY_OF_YEAR);
                int rightDay = rhs.get(Calendar.DAY_OF_YEAR);
                if (leftDay != rightDay) {
                    res = leftDay < rightDay ? 1 : -1;
                } else {
                    res = 0;
                }
            }
            return res;
        }
    };

    public static Comparator<BiliTimelineBangumi> sDateReverseComparator = new Comparator<BiliTimelineBangumi>() {
        @Override
        public int compare(BiliTimelineBangumi lhs, BiliTimelineBangumi rhs) {
            // Yields a positive value when rhs has the larger mLastUpdate, so the most recently
            // updated entries come first.
            return (int)(rhs.mLastUpdate - lhs.mLastUpdate);
        }
    };
}
