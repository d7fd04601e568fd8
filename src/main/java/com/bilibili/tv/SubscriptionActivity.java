/*
 * Shows the user's subscribed special topics as cards in a five-column leanback grid. A background
 * task fetches the subscription list, with up to three attempts, and then the bangumi timeline
 * list. The timeline list comes from TimelineListCacheStorage first and from the network only when
 * the cache has nothing. Timeline entries are matched to subscriptions by spid to fill in cover,
 * title and episode data, and the list is then sorted. VideoItemPresenter and Holder render each
 * entry and open SpecialTopicActivity on click; a failed or empty load shows a tip instead of the
 * grid.
 */
package com.bilibili.tv;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.FocusHighlightHelper;
import android.support.v17.leanback.widget.ItemBridgeAdapter;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.VerticalGridView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.tv.app.AsyncLoader;
import com.bilibili.tv.app.StartActivityAction;
import com.bilibili.tv.app.TimelineListCacheStorage;
import com.bilibili.tv.utils.StringFormatter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;

import org.apache.http.HttpException;
import org.json.JSONException;

import tv.danmaku.bili.api.BiliSpVideoApi;
import tv.danmaku.bili.api.BiliTimelineBangumi;
import tv.danmaku.bili.api.BiliTimelineBangumiList;
import tv.danmaku.bili.api.BiliTimelineBangumiListResolver;
import tv.danmaku.bili.api.BiliVideoData;
import tv.danmaku.bili.api.BiliVideoDataList;
import tv.danmaku.bili.api.exception.BiliApiException;
import tv.danmaku.bili.http.HttpCacheSaver;

public class SubscriptionActivity extends AppActivity {
    private static final String TAG = "Subscription";

    private VerticalGridView mGridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("专题收藏");
        setContentView(R.layout.layout_vertical_grid);
        mGridView = (VerticalGridView)findViewById(R.id.browse_grid);
        int paddingH = mGridView.getResources().getDimensionPixelSize(R.dimen.px135);
        int paddingV = mGridView.getResources().getDimensionPixelSize(R.dimen.px75);
        mGridView.setPadding(paddingH, paddingV, paddingH, paddingV);
        // Five columns with a 10px item margin; the px135/px75 dimensions above set the same
        // padding on opposite edges.
        mGridView.setNumColumns(5);
        mGridView.setItemMargin(10);
        // Every onCreate starts a fresh task and the activity keeps no result of its own, so a
        // recreated activity fetches everything again.
        loadSubscription();
    }

    private void loadSubscription() {
        new LoadSubscriptionTask().execute();
    }


    @Override
    protected String getPageName() {
        return TAG;
    }

    /**
     * doInBackground runs off the UI thread; onPreExecute and onPostExecute run on it and bracket
     * the work with the progress indicator. Every failure path returns null, so the UI treats
     * failure and an empty subscription list the same way.
     */
    private class LoadSubscriptionTask extends AsyncTask<Void, Void, BiliVideoDataList> {

        @Override
        protected void onPreExecute() {
            showProgress();
        }

        @Override
        protected void onPostExecute(BiliVideoDataList result) {
            hideProgress();
            if (result == null || result.mList.isEmpty()) {
                showTips("没有发现东东哟，你确定登录并订阅了吗？");
            } else {
                ArrayObjectAdapter oAdapter = new ArrayObjectAdapter(new VideoItemPresenter());
                // Inserting at index 0 into the fresh adapter keeps the order that fillDataList
                // sorted.
                oAdapter.addAll(0, result.mList);
                ItemBridgeAdapter adapter = new ItemBridgeAdapter(oAdapter);
                FocusHighlightHelper.setupBrowseItemFocusHighlight(adapter, 2);
                mGridView.setAdapter(adapter);
                mGridView.setVisibility(View.VISIBLE);
                mGridView.requestFocus();
            }
        }

        @Override
        protected BiliVideoDataList doInBackground(Void... voids) {
            // Subscriptions are loaded first, and the timeline is consulted only when there is at
            // least one subscription, so an empty subscription list costs no timeline request.
            BiliVideoDataList dataList = loadAttentionList();
            if (dataList != null && !dataList.mList.isEmpty()) {
                TimelineListCacheStorage cacheStorage = new TimelineListCacheStorage(getApplicationContext());
                BiliTimelineBangumiList blist = cacheStorage.getCachedBangumiList();
                if (blist == null || blist.mList.isEmpty()) {
                    // Only a null or empty cached list triggers a network fetch; a successful
                    // fetch writes the cache inside getBangumiList.
                    blist = loadBangumiList(cacheStorage);
                }
                if (blist == null || blist.mList.isEmpty()) {
                    // Without timeline data the subscriptions are discarded as well, so the user
                    // sees the tip even though the subscription request succeeded.
                    dataList = null;
                } else {
                    fillDataList(dataList, blist);
                }
            } else {
                dataList = null;
            }
            return dataList;
        }

        /**
         * For each subscription, a timeline match supplies episode count, last update, attention
         * count, title and cover. With no match, cover and title come from mSpecialData and
         * mEpisode is set to empty, which makes Holder hide the count badge.
         */
        private void fillDataList(BiliVideoDataList dataList, BiliTimelineBangumiList blist) {
            BiliTimelineBangumi bangumi;
            for (BiliVideoData data : dataList.mList) {
                bangumi = findBangumi(blist, data.mSpid);
                if (bangumi != null) {
                    data.mEpisode = bangumi.mBangumiCount;
                    data.mPubDate = bangumi.mLastUpdate;
                    // The attention value is cast to fit the int favorites field.
                    data.mFavorites = (int)bangumi.mAttention;
                    data.mTitle = bangumi.mTitle;
                    data.mPic = bangumi.mCover;
                } else {
                    data.mPic = data.mSpecialData.mPic;
                    data.mTitle = data.mSpecialData.mTitle;
                    data.mEpisode = "";
                }
            }
            // Sorting happens after the fill, so entries with a timeline match are ordered by the
            // mPubDate taken from the timeline.
            Collections.sort(dataList.mList, HistoryActivity.sDateReverseComparator);
        }

        /**
         * Linear scan by spid that removes the match from blist. Each timeline entry can therefore
         * satisfy at most one subscription: if two subscriptions share spid 42, only the first
         * gets timeline data and the second falls back to mSpecialData.
         */
        private BiliTimelineBangumi findBangumi(BiliTimelineBangumiList blist, int spid) {
            Iterator<BiliTimelineBangumi> it = blist.mList.iterator();
            BiliTimelineBangumi bangumi;
            while (it.hasNext()) {
                bangumi = it.next();
                if (bangumi.mSpid == spid) {
                    it.remove();
                    return bangumi;
                }
            }
            return null;
        }

        /**
         * Retries only on AsyncLoader.Retry, for at most three calls. A call that returns
         * normally, including a null return for a parse or API error, ends the loop at once.
         */
        private BiliTimelineBangumiList loadBangumiList(TimelineListCacheStorage cacheStorage) {
            int tryTimes = 0;
            while (tryTimes < 3) {
                try {
                    return getBangumiList(cacheStorage);
                } catch (AsyncLoader.Retry e) {
                    e.printStackTrace();
                    tryTimes++;
                }
            }
            return null;
        }

        /**
         * Same three-attempt rule as loadBangumiList, applied to the subscription request.
         */
        private BiliVideoDataList loadAttentionList() {
            int tryTimes = 0;
            while (tryTimes < 3) {
                try {
                    return getAttentionList();
                } catch (AsyncLoader.Retry e) {
                    e.printStackTrace();
                    tryTimes++;
                }
            }
            return null;
        }

        /**
         * IO and HTTP errors count as transient and become Retry; JSON and API errors return null
         * with no retry. The cacheSaver filled by the resolver is stored only when the list is
         * non-null and valid, so a bad response never overwrites the cache.
         */
        private BiliTimelineBangumiList getBangumiList(TimelineListCacheStorage cacheStorage) throws AsyncLoader.Retry {
            HttpCacheSaver cacheSaver = new HttpCacheSaver();
            try {
                BiliTimelineBangumiList bangumiList = BiliTimelineBangumiListResolver.getBangumiList(getApplicationContext(), cacheSaver);
                if (bangumiList != null && bangumiList.isValidResult()) {
                    cacheStorage.cache(cacheSaver);
                }
                return bangumiList;
            } catch (IOException e) {
                e.printStackTrace();
                throw new AsyncLoader.Retry();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (HttpException e) {
                e.printStackTrace();
                throw new AsyncLoader.Retry();
            } catch (BiliApiException e) {
                e.printStackTrace();
            }
            return null;
        }

        private BiliVideoDataList getAttentionList() throws AsyncLoader.Retry {
            try {
                // The HttpCacheSaver here is created inline and not kept, so this class stores
                // nothing from this response.
                return BiliSpVideoApi.getAttensionSpList(getApplicationContext(), 1, 100, new HttpCacheSaver());
            } catch (BiliApiException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                throw new AsyncLoader.Retry();
            } catch (HttpException e) {
                e.printStackTrace();
                throw new AsyncLoader.Retry();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }


    static public StartActivityAction getStartAction(Context context) {
        return StartActivityAction.getAction(context, createIntent(context));
    }

    static public Intent createIntent(Context context) {
        // Built on the application context, so the caller's context is not held by the intent.
        return new Intent(context.getApplicationContext(), SubscriptionActivity.class);
    }

    /**
     * Binds BiliVideoData items to the item_bangumi layout. Unbinding passes null so Holder
     * cancels any pending image load for a recycled view.
     */
    class VideoItemPresenter extends Presenter {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bangumi, parent, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object o) {
            ((Holder)viewHolder).setData((BiliVideoData)o);
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {
            ((Holder)viewHolder).setData(null);
        }
    }

    /**
     * Keeps the bound BiliVideoData so onClick knows which topic to open.
     */
    class Holder extends Presenter.ViewHolder implements View.OnClickListener{
        private ImageView image;
        private TextView count;
        private TextView title;

        BiliVideoData data;

        public Holder(View view) {
            super(view);
            view.setOnClickListener(this);
            image = (ImageView)view.findViewById(R.id.image);
            count = (TextView)view.findViewById(R.id.count);
            title = (TextView)view.findViewById(R.id.title);
        }

        public void setData(BiliVideoData data) {
            this.data = data;
            if (data == null) {
                // On unbind only the image request is cancelled; the text views keep their old
                // values until the next bind. Clearing data makes later clicks do nothing.
                ImageLoader.getInstance().cancelDisplayTask(image);
            } else {
                ImageLoader.getInstance().displayImage(data.mPic, image);
                // An empty episode string means no timeline match was found, so the count badge is
                // hidden.
                if (TextUtils.isEmpty(data.mEpisode)) {
                    count.setVisibility(View.GONE);
                } else {
                    count.setVisibility(View.VISIBLE);
                    count.setText(getCount(data.mEpisode));
                }
                // The visible title is always read from mSpecialData, not from the mTitle that
                // fillDataList may have set.
                title.setText(data.mSpecialData.mTitle);
            }
        }

        /**
         * Turns an episode string into a label. A leading '-' becomes "全集". A dash later in the
         * string or an all-digit value is wrapped, for example "12" to "第12话" and "1-12" to
         * "第1-12话". Any other text, such as "SP", is returned unchanged.
         */
        private String getCount(String count) {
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
            // data is null after unbind, so a click on a recycled card does nothing.
            if (data != null) {
                startActivity(SpecialTopicActivity.createIntent(getApplicationContext(), data.mSpecialData.mTitle, data.mSpecialData.mSpid));
            }
        }
    }
}
