/*
 * Shows a four-column grid of bangumi promotion items and opens a topic page or a player when one
 * is clicked. On creation the grid is hidden and LoadPromoTask runs. In the background it fetches
 * the current version index and compares the version for the wanted type with the list cached in a
 * local key-value database. It then either reuses the cached JSON or downloads the list from the
 * version's URL, and writes the text back to the cache. On the UI thread the result either fills
 * the grid through PromoPresenter and Holder or shows a tip when nothing loaded.
 */
package com.bilibili.tv;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.FocusHighlight;
import android.support.v17.leanback.widget.FocusHighlightHelper;
import android.support.v17.leanback.widget.ItemBridgeAdapter;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.VerticalGridView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.tv.app.StartActivityAction;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;

import org.apache.http.HttpException;
import org.json.JSONException;

import tv.danmaku.android.util.Assure;
import tv.danmaku.android.util.AssureException;
import tv.danmaku.android.util.DebugLog;
import tv.danmaku.bili.api.BiliPromo;
import tv.danmaku.bili.api.BiliPromoList;
import tv.danmaku.bili.api.BiliPromoListResolver;
import tv.danmaku.bili.api.BiliPromoVer;
import tv.danmaku.bili.api.BiliPromoVerIndex;
import tv.danmaku.bili.api.BiliPromoVerIndexResolver;
import tv.danmaku.bili.api.exception.BiliApiException;
import tv.danmaku.bili.http.HttpCacheSaver;
import tv.danmaku.bili.kvtdatabase.KVTDBData;
import tv.danmaku.bili.kvtdatabase.KVTDBDataStorage;

/**
 * 专题列表页
 */
public class PromoActivity extends AppActivity {
    private static final String TAG = "Promo";
    private ArrayObjectAdapter mPromosAdapter;
    private VerticalGridView mGrid;
    /**
     * The only type the shown code uses; its name is both the version-index lookup and the cache
     * key, so changing it changes which cache row is read and written.
     */
    private BiliPromoVer.Type mPromoType = BiliPromoVer.Type.Bangumi;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("新番专题");
        setContentView(R.layout.layout_vertical_grid);
        mGrid = (VerticalGridView) findViewById(R.id.browse_grid);
        // Horizontal padding uses the px150 dimension and vertical padding the px75 one, each
        // applied to both sides of the grid.
        int h = mGrid.getResources().getDimensionPixelSize(R.dimen.px150);
        int v = mGrid.getResources().getDimensionPixelSize(R.dimen.px75);
        mGrid.setPadding(h, v, h, v);
        mGrid.setNumColumns(4);
        // Kept hidden until LoadPromoTask has items to show; onPostExecute makes it visible only
        // in that case.
        mGrid.setVisibility(View.GONE);
        mGrid.setVerticalMargin(20);
        mGrid.setFocusScrollStrategy(VerticalGridView.FOCUS_SCROLL_ITEM);
        mGrid.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Image loading is paused while the grid scrolls and resumed once it settles, so
                // cells that fly past do not each start a load.
                if ( newState == RecyclerView.SCROLL_STATE_IDLE ) {
                    ImageLoader.getInstance().resume();
                } else {
                    ImageLoader.getInstance().pause();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }
        });
        loadPromo();
    }
    
    @Override
    protected String getPageName() {
        return TAG;
    }
    
    private void loadPromo() {
        new LoadPromoTask().execute();
    }
    
    /**
     * Binds one promo to a cell and acts on clicks; data is null while the cell is unbound, which
     * turns clicks into no-ops.
     */
    class Holder extends Presenter.ViewHolder implements View.OnClickListener {
        BiliPromo data;
        ImageView image;
        TextView title;
        
        public Holder(View v) {
            super(v);
            v.setOnClickListener(this);
            image = (ImageView) v.findViewById(R.id.image);
            title = (TextView) v.findViewById(R.id.title);
        }
        
        public void setData(BiliPromo promo) {
            this.data = promo;
            if ( promo != null ) {
                ViewGroup.LayoutParams lp = image.getLayoutParams();
                // The height follows the promo's own ratio of the current layout width, e.g. a
                // width of 300 px with a ratio of 0.5 gives 150 px, so cells in one row can differ
                // in height.
                lp.height = (int) (lp.width * promo.getHeightRatio());
                image.setLayoutParams(lp);
                ImageLoader.getInstance().displayImage(promo.mImageUrl, image);
                title.setText(promo.mTitle);
            }
        }

        @Override
        public void onClick(View v) {
            if ( data != null ) {
                Intent intent = null;
                // Only these two promo types open anything; any other type leaves intent null and
                // the click is ignored.
                if ( data.getType() == BiliPromo.Type.Bangumi ) {
                    intent = SpecialTopicActivity.createIntent(getApplicationContext(), data.mSpName, data.mSpId, data.mImageUrl);
                } else if ( data.getType() == BiliPromo.Type.BiliVideo ) {
                    intent = PlayerActivity.createIntent(getApplicationContext(), data.mAvid, data.mTitle);
                }
                if ( intent != null ) {
                    startActivity(intent);
                }
            }
        }
    }
    
    class PromoPresenter extends Presenter {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = getLayoutInflater().inflate(R.layout.item_promos, parent, false);
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            ((Holder)viewHolder).setData((BiliPromo)item);
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {
            ((Holder)viewHolder).setData(null);
        }
        
    }
    
    
    class LoadPromoTask extends AsyncTask<Void, Void, BiliPromoList> {
        /**
         * 21600000 = 6 × 60 × 60 × 1000, six hours counted in milliseconds, used as the age limit
         * for the cached row.
         */
        private static final long EXPIRED_TIME = 21600000L;
        @Override
        protected void onPreExecute() {
            showProgress();
        }

        @Override
        protected BiliPromoList doInBackground(Void... params) {
            PromoListApiCacheStorage db = new PromoListApiCacheStorage(getApplicationContext());
            try {
                BiliPromoVer latest = getPromoVer();
                Assure.checkNotNull(latest);
                // The cache is read only after the version request, so a failed version request
                // skips the cache entirely and the task ends with null.
                KVTDBData data = db.find(mPromoType.name(), EXPIRED_TIME);
                BiliPromoList local = parsePromoList(data);
                HttpCacheSaver saver = new HttpCacheSaver();
                // The cache is reused only if it parsed, its version is at least the server's, and
                // its text is not empty; e.g. server version 5 with cached version 5 reuses it,
                // while server 6 with cached 5 downloads. The saver is reset with the cached text
                // so the write below stores the same content.
                if ( local != null && latest.mVersion <= local.mVersion && !TextUtils.isEmpty(data.mData) ) {
                    DebugLog.ifmt(TAG, "promo list version not changed");
                    saver.reset(data.mData);
                } else {
                    if ( TextUtils.isEmpty(latest.mUrl) ) {
                        DebugLog.ifmt(TAG, "promo list invalid url");
                        // Thrown as BiliApiException so it lands in the catch below; the task then
                        // returns null and the empty tip is shown.
                        throw new BiliApiException("invalid promo url");
                    }
                    DebugLog.ifmt(TAG, "promo list has new version" );
                    local = BiliPromoListResolver.getPromoList(getApplicationContext(), latest.mUrl, saver);
                }
                // Runs on both branches: the unchanged case writes back the cached text, and the
                // new case writes whatever the resolver put into the saver.
                db.write(mPromoType.name(), saver.mStringBuilder.toString());
                
                return local;
            } catch (IOException e) {
                DebugLog.printStackTrace(e);
            } catch (JSONException e) {
                DebugLog.printStackTrace(e);
            } catch (HttpException e) {
                DebugLog.printStackTrace(e);
            } catch (BiliApiException e) {
                DebugLog.printStackTrace(e);
            } catch (AssureException e) {
                DebugLog.printStackTrace(e);
            }
            return null;
        }
        
        @Override
        protected void onPostExecute(BiliPromoList promos) {
            hideProgress();
            // A failed load and an empty list both end here with the same tip, and the grid stays
            // hidden.
            if ( promos == null || promos.mList.isEmpty() ) {
                showTips("啊哦~没有加载的数据呀！！");
            } else {
                // A fresh adapter is built each time the task finishes and wrapped in
                // ItemBridgeAdapter with medium zoom on focus. The grid then takes focus so the
                // remote can move through it at once.
                mPromosAdapter = new ArrayObjectAdapter(new PromoPresenter());
                mPromosAdapter.addAll(0, promos.mList);
                ItemBridgeAdapter adapter = new ItemBridgeAdapter(mPromosAdapter);
                FocusHighlightHelper.setupBrowseItemFocusHighlight(adapter, FocusHighlight.ZOOM_FACTOR_MEDIUM);
                mGrid.setAdapter(adapter);
                mGrid.setVisibility(View.VISIBLE);
                mGrid.requestFocus();
            }
        }

    }
    
    /**
     * Returns null for null or empty stored data and for any parse exception; the caller treats
     * that as no usable cache and falls back to the download.
     */
    private final BiliPromoList parsePromoList(KVTDBData data) {
        BiliPromoList listData = null;
        try {
            if ( data != null && !data.isEmptyValue() ) {
                listData = BiliPromoListResolver.parsePromoList(this, data.mData);
            }
        }  catch (Exception e) {
            DebugLog.printStackTrace(e);
        }
        return listData;
    }
    
    /**
     * Fetches the whole version index and picks the entry for mPromoType. Returns null when the
     * index has no such entry, and lets network, JSON and API errors propagate to doInBackground.
     */
    private final BiliPromoVer getPromoVer() 
            throws IOException, JSONException, HttpException, BiliApiException {
        HttpCacheSaver saver = new HttpCacheSaver();
        BiliPromoVerIndex promoVers = BiliPromoVerIndexResolver.getPromoVerIndex(this, saver);
        BiliPromoVer ver = promoVers.getPromoVer(this.mPromoType);
        if ( ver != null ) {
            DebugLog.ifmt("Promo", "latest promo ver %s: %d", ver.mType.name(), ver.mVersion);
        }
        return ver;
    }

    /**
     * Gives the promo cache its own database file; keys are promo type names.
     */
    private static class PromoListApiCacheStorage extends KVTDBDataStorage {
        private static final String dbName = "kvdb_promo_cache.db";
        public PromoListApiCacheStorage(Context ctx) {
            super(ctx, dbName);
        }
    }
    
    /**
     * The intent is built on the application context, so any context can be passed in.
     */
    public static Intent createIntent(Context ctx) {
        Intent intent = new Intent(ctx.getApplicationContext(), PromoActivity.class);
        return intent;
    }

    public static StartActivityAction getStartAction(Context ctx) {
        return StartActivityAction.getAction(ctx, createIntent(ctx));
    }
}
