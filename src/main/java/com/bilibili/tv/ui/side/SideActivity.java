/*
 * Builds a two-pane TV screen: a left list of page titles and a right ViewPager of pages, chosen
 * by the nonzero subarea id passed through start(). The id selects the favourite, ranking or
 * setting adapter, or otherwise a CategoryPagerAdapter built from CategoryProvider metadata, and
 * each branch reports its own analytics events. Page titles are copied into an IndexedResult that
 * TitleAdapter shares and that a DataSetObserver rewrites whenever the pager adapter changes. Key
 * handling opens a sort dialog for sortable pages and can stop D-pad right inside a page. Static
 * accessors hand private fields to the Side* listener classes, which also receive this activity.
 */
package com.bilibili.tv.ui.side;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bilibili.Analytics;
import com.bilibili.CategoryProvider;
import com.bilibili.DimenHelper;
import com.bilibili.BaseAdapter;
import com.bilibili.BaseViewHolder;
import com.bilibili.IndexedResult;
import com.bilibili.api.BiliApiService;
import com.bilibili.api.category.CategoryMeta;
import com.bilibili.BangumiSearchPages;
import com.bilibili.CategoryPagerAdapter;
import com.bilibili.CategoryPages;
import com.bilibili.FavoritePagerAdapter;
import com.bilibili.FavoritePages;
import com.bilibili.FavoriteSecondaryPages;
import com.bilibili.OptionDialog;
import com.bilibili.RankingPagerAdapter;
import com.bilibili.RankingPages;
import com.bilibili.SettingPagerAdapter;
import com.bilibili.SideFilterSelectListener;
import com.bilibili.SideGlobalFocusListener;
import com.bilibili.SideLeftItemDecoration;
import com.bilibili.SidePageChangeListener;
import com.bilibili.SidePageFragment;
import com.bilibili.SidePagerAdapter;
import com.bilibili.SideSearchClickListener;
import com.bilibili.SideSearchFocusListener;
import com.bilibili.SideTitleFocusListener;
import com.bilibili.SideTouchModeListener;
import com.bilibili.SortableListFragment;
import com.bilibili.tv.R;
import com.bilibili.tv.ui.base.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;

public class SideActivity extends BaseActivity {

    public static final String EXTRA_SUBAREA_ID = "subarea_id";
    public static final String EXTRA_FROM_TYPE = "fromType";
    /**
     * Negative sentinel values for the subarea extra select the fixed favourite, ranking and
     * setting screens; any other nonzero id goes to the CategoryProvider lookup in the default
     * branch.
     */
    public static final int TYPE_FAVORITE = -100;
    public static final int TYPE_RANKING = -101;
    public static final int TYPE_SETTING = -102;
    /**
     * Values for the fromType extra; only the setting screen reads them, to tag its pageview
     * event, and any other value reports no setting pageview at all.
     */
    public static final int FROM_HOME = 1;
    public static final int FROM_PERSONAL_CENTER = 2;

    private int fromType;

    private RecyclerView leftList;
    private LinearLayout searchLayout;
    private ViewPager contentPager;

    private SidePagerAdapter pagerAdapter;
    /**
     * Read and written only through the static isFocusMoved and setFocusMoved accessors; nothing
     * else in this class touches it.
     */
    private boolean focusMoved;

    /**
     * subAreaId must be nonzero, because onCreate stops right after setContentView when the extra
     * is 0 or missing.
     */
    public static void start(Context context, int subAreaId, int fromType) {
        Intent intent = new Intent(context, SideActivity.class);
        intent.putExtra(EXTRA_SUBAREA_ID, subAreaId);
        intent.putExtra(EXTRA_FROM_TYPE, fromType);
        context.startActivity(intent);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sider);

        Intent intent = getIntent();
        // An early return here or at a zero id leaves contentPager and pagerAdapter null;
        // dispatchKeyEvent and onDestroy both check for that.
        if (intent == null) {
            return;
        }

        int catId = intent.getIntExtra(EXTRA_SUBAREA_ID, 0);
        if (catId == 0) {
            return;
        }
        fromType = intent.getIntExtra(EXTRA_FROM_TYPE, 0);
        leftList = (RecyclerView) findView(R.id.recycler_view);
        contentPager = (ViewPager) findView(R.id.view_pager);
        TextView contentName = (TextView) findView(R.id.content_name);
        searchLayout = (LinearLayout) findView(R.id.content_search);
        ImageView arrowAnimimage = (ImageView) findView(R.id.arrow);
        searchLayout.setOnFocusChangeListener(new SideSearchFocusListener(this));

        leftList.setHasFixedSize(true);
        // The list itself takes no focus, so D-pad focus lands on the rows, which TitleViewHolder
        // makes focusable.
        leftList.setFocusable(false);
        leftList.setTag("left");
        // This manager keeps focus on the list for left and down, sends up from row 0 to the
        // search box, and marks the focused row selected.
        SideLeftLinearLayoutManger layoutManger = new SideLeftLinearLayoutManger(this, LinearLayoutManager
                .VERTICAL, false);
        leftList.setLayoutManager(layoutManger);
        leftList.setFocusable(false);

        // Bottom padding is px_12 on every screen; top padding stays 0 unless the search box is
        // hidden below.
        int paddingBottom = DimenHelper.getDimensionPixelSize(R.dimen.px_12);
        int paddingTop = 0;

        leftList.addItemDecoration(new SideLeftItemDecoration(this));

        // The three built-in screens hide the search box and disable the sort dialog;
        // filterEnabled starts true, so every category screen keeps it.
        if (catId == TYPE_FAVORITE ||
                catId == TYPE_RANKING ||
                catId == TYPE_SETTING) {
            searchLayout.setVisibility(View.GONE);
            paddingTop = paddingBottom;
            filterEnabled = false;
        } else {

            // The click listener gets catId, so a search starts from the current category.
            searchLayout.setOnClickListener(new SideSearchClickListener(this, catId));
        }


        leftList.setPadding(0, paddingTop, 0, paddingBottom);
        switch (catId) {
            case TYPE_FAVORITE:
                // Each prepare call receives the support fragment manager before the matching
                // adapter is built.
                FavoritePages.prepare(getSupportFragmentManager());
                FavoriteSecondaryPages.prepare(getSupportFragmentManager());
                contentName.setText(DimenHelper.getString(R.string.my_favorite));
                pagerAdapter = new FavoritePagerAdapter(getSupportFragmentManager());
                Analytics.reportEvent("tv_myfavourite_pageview");
                break;
            case TYPE_RANKING:
                arrowAnimimage.setVisibility(View.VISIBLE);
                RankingPages.prepare(getSupportFragmentManager());
                contentName.setText(DimenHelper.getString(R.string.ranking));
                pagerAdapter = new RankingPagerAdapter(this, getSupportFragmentManager());
                Analytics.reportEvent("tv_ranking_all_view");

                // The first tab is reported at once, since ViewPager sends no page-change callback
                // for its initial page; this relies on page 0 existing with a non-null title.
                Analytics.reportEventWithParams("tv_ranking_click", new String[]{"name", pagerAdapter.getPageTitle(0).toString()});
                break;
            case TYPE_SETTING:
                contentName.setText(DimenHelper.getString(R.string.setting));
                pagerAdapter = new SettingPagerAdapter(getSupportFragmentManager());
                // Only FROM_HOME and FROM_PERSONAL_CENTER produce a setting pageview event, each
                // with its own "from" value.
                switch (fromType) {
                    case FROM_HOME:
                        Analytics.reportEventWithParams("tv_setting_pageview", new String[] {"from", "首页"});
                        break;
                    case FROM_PERSONAL_CENTER:
                        Analytics.reportEventWithParams("tv_setting_pageview", new String[] {"from", "个人中心"});
                        break;
                    default:
                        break;
                }
                break;
            default:
                CategoryMeta meta = CategoryProvider.getCategory(getApplicationContext(), catId);
                // A missing category ends onCreate with no adapter set, just like a zero id.
                if (meta == null) {
                    return;
                }
                // For category 13, an extra entry is added to meta at index 0, making it the first
                // tab ahead of the provider's own items, and BangumiSearchPages is prepared for
                // it.
                if (catId == 13) {
                    BangumiSearchPages.prepare(getSupportFragmentManager());
                    meta.addItem(new CategoryMeta(65541, DimenHelper.getString(R.string.bangumi_search), 13), 0);
                }
                contentName.setText(meta.mTypeName);
                CategoryPages.prepare(getSupportFragmentManager());
                pagerAdapter = new CategoryPagerAdapter(this, meta);

                Analytics.reportEventWithParams("tv_channel_pageview", new String[] {"name", meta.mTypeName});

                Analytics.reportEventWithParams("tv_channel_secondary_click", new String[] {"name", pagerAdapter.getPageTitle(0).toString()});
                break;
        }

        contentPager.setAdapter(pagerAdapter);
        contentPager.setFocusable(false);
        // A limit of 2 keeps up to two pages on each side of the current one alive, so their
        // fragments survive switching between nearby tabs.
        contentPager.setOffscreenPageLimit(2);

        // A view tree observer serves the whole window, so these listeners fire for focus and
        // touch-mode changes anywhere, including moves between the left list and a page.
        contentPager.getViewTreeObserver().addOnGlobalFocusChangeListener(new SideGlobalFocusListener(this));

        contentPager.getViewTreeObserver().addOnTouchModeChangeListener(new SideTouchModeListener(this));
        contentPager.addOnPageChangeListener(new SidePageChangeListener(this, catId, arrowAnimimage));

        getWindow().getDecorView().setClickable(false);

        // Titles are copied here, and again when the adapter's pages change (the favourite folders
        // arrive after the screen opens).
        int subp = pagerAdapter.getCount();
        // Filled with indices 0 to count-1, one title per pager page, matching the rows of the
        // left list.
        final IndexedResult<String> titles = new IndexedResult<>();

        for (int i = 0; i < subp; ++i) {
            titles.put(i, pagerAdapter.getPageTitle(i).toString());
        }

        // The adapter holds this same titles object, so the observer below only rewrites entries
        // by index and notifies.
        final TitleAdapter titleAdapter = new TitleAdapter(this, contentPager, titles);
        leftList.setAdapter(titleAdapter);
        // Runs on every notifyDataSetChanged of the pager adapter, for example after favourite
        // folders load and the page count grows, and rewrites titles 0 to getCount()-1 before
        // redrawing the list.
        pagerAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                for (int i = 0; i < pagerAdapter.getCount(); ++i)
                    titles.put(i, pagerAdapter.getPageTitle(i).toString());
                titleAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // With contentPager null, any key arriving during teardown goes straight to super;
        // release() is called once, and the field is cleared so it cannot run again.
        contentPager = null;
        if (pagerAdapter != null) {
            pagerAdapter.release();
            pagerAdapter = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch event is consumed here without reaching any view, so the screen reacts only
        // to key input.
        return true;
    }

    private boolean filterEnabled = true;
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (contentPager == null || pagerAdapter == null) {
            return super.dispatchKeyEvent(event);
        }

        int action = event.getAction();
        int keyCode = event.getKeyCode();

        // Only key-down is examined; key-up and other actions go to super unchanged.
        if (action == KeyEvent.ACTION_DOWN) {
            int pos = contentPager.getCurrentItem();
            // The current fragment may be of neither type handled below, in which case the key
            // simply continues to super.
            Fragment fragment = pagerAdapter.getCurrentFragment();

            switch (keyCode) {
                case KeyEvent.KEYCODE_MENU:
                case KeyEvent.KEYCODE_1: {
                    if (getCurrentFocus() instanceof SideSearchLinearLayout) {
                        // 遥控器的菜单键在搜索按钮处理事件.
                        break;
                    }

                    if (filterEnabled) {
                        // LinkedHashMap keeps insertion order, so the dialog lists these labels in
                        // this order, default first, and each label maps to the ListOrder given to
                        // the selection listener.
                        final LinkedHashMap<String, Object> orders = new LinkedHashMap<>();
                        orders.put(DimenHelper.getString(R.string.default_text), BiliApiService.ListOrder.DEFAULT);
                        orders.put(DimenHelper.getString(R.string.play), BiliApiService.ListOrder.HOT);
                        orders.put(DimenHelper.getString(R.string.danmaku), BiliApiService.ListOrder.DAMKU);
                        orders.put(DimenHelper.getString(R.string.comment), BiliApiService.ListOrder.REVIEW);
                        orders.put(DimenHelper.getString(R.string.favorite), BiliApiService.ListOrder.STOW);
                        // The dialog opens only for a SortableListFragment, with its currentOrder
                        // preselected; the listener also gets the fragment and pager position to
                        // apply the choice.
                        if (fragment instanceof SortableListFragment) {
                            OptionDialog.Builder builder = new OptionDialog.Builder(this);
                            builder.setMode(2)
                                    .setTitle(DimenHelper.getString(R.string.title_filter))
                                    .setOptions(orders, new SideFilterSelectListener(this, orders, fragment, pos))
                                    .setSelected(((SortableListFragment) fragment).currentOrder);

                            builder.create().show();
                        }
                    }
                    // break rather than return, so the menu key still reaches super after the
                    // dialog is shown.
                    break;
                }
                // 限制在右侧向右面滑动翻页
                case KeyEvent.KEYCODE_DPAD_RIGHT: {
                    // When the page says it cannot move right, returning true consumes the key
                    // before the pager or any focused view sees it; otherwise it passes on.
                    if (fragment instanceof SidePageFragment) {
                        SidePageFragment subFragment = (SidePageFragment) fragment;
                        if (!subFragment.canMoveRight()) {
                            return true;
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
        return super.dispatchKeyEvent(event);
    }


    /**
     * Row holder for the left list; the inflated layout must contain a TextView with id title.
     */
    public static class TitleViewHolder extends BaseViewHolder {

        public static TitleViewHolder create(ViewGroup container) {
            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            View view = inflater.inflate(R.layout.recycler_view_item_sider_left_list,
                    container,
                    false);

            return new TitleViewHolder(view);
        }

        private TextView titleView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) findChildView(itemView, R.id.title);
            // Rows are focusable because the RecyclerView itself is set non-focusable in onCreate.
            itemView.setFocusable(true);
        }
    }

    /**
     * Holds the activity and pager only weakly, so the adapter does not keep them alive; get() on
     * these references can return null once they are collected.
     */
    public static class TitleAdapter extends BaseAdapter<RecyclerView.ViewHolder> {

        private WeakReference<BaseActivity> activityRef;
        private WeakReference<ViewPager> pagerRef;

        private IndexedResult<String> titles;

        /**
         * Static getters let the focus listener created per row reach the private references.
         */
        public static WeakReference getPagerRef(TitleAdapter adapter) {
            return adapter.pagerRef;
        }

        public static WeakReference getActivityRef(TitleAdapter adapter) {
            return adapter.activityRef;
        }

        public TitleAdapter(BaseActivity activity, ViewPager pager, IndexedResult<String> titles) {
            super();
            activityRef = new WeakReference<>(activity);
            pagerRef = new WeakReference<>(pager);
            this.titles = titles;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return TitleViewHolder.create(parent);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof TitleViewHolder) {

                if (titles != null) {
                    ((TitleViewHolder) holder).titleView.setText(titles.get(position));
                }

                // A new listener is set on each bind, replacing the one from the row's previous
                // position, so it always sees the current holder.
                holder.itemView.setOnFocusChangeListener(new SideTitleFocusListener(this, holder));
            }
        }

        @Override
        public int getItemCount() {
            // The row count is the number of titles, so it follows the pager's page count through
            // the shared titles object.
            return titles == null ? 0 : titles.size();
        }

        @Override
        public int getItemViewType() {
            return 0;
        }
    }

    /**
     * Static accessors expose private fields to listener classes; setFocusMoved returns the value
     * it stored.
     */
    public static RecyclerView getLeftList(SideActivity activity) {
        return activity.leftList;
    }

    public static boolean isFocusMoved(SideActivity activity) {
        return activity.focusMoved;
    }

    public static SidePagerAdapter getPagerAdapter(SideActivity activity) {
        return activity.pagerAdapter;
    }

    public static boolean setFocusMoved(SideActivity activity, boolean focusMoved) {
        activity.focusMoved = focusMoved;
        return focusMoved;
    }

    public static LinearLayout getSearchLayout(SideActivity activity) {
        return activity.searchLayout;
    }

    /**
     * Needs onCreate to have set leftList. getChildCount covers only attached rows; a selected
     * SideLeftSelectLinearLayout row hides its tag_view and turns gray but stays selected.
     */
    public void resetSelectedLeftItem() {

        int count = leftList.getChildCount();

        for (int index = 0; index < count; index++) {
            View child = leftList.getChildAt(index);
            if (child.isSelected()) {
                if (child instanceof SideLeftSelectLinearLayout) {
                    int subCount = ((SideLeftSelectLinearLayout) child).getChildCount();
                    for (int subIndex = 0; subIndex < subCount; subIndex++) {
                        View subSide = ((SideLeftSelectLinearLayout) child).getChildAt(subIndex);
                        if (subSide.getId() == R.id.tag_view) {
                            subSide.setVisibility(View.INVISIBLE);
                        }
                    }
                    child.setBackgroundResource(R.drawable.select_left_item_gray);
                }
            }
        }
    }

    /**
     * Requests focus for each attached selected row; selection is normally held by a single row,
     * and nothing happens if that row is scrolled off.
     */
    public void focusSelectedItem() {
        int count = leftList.getChildCount();
        for (int index = 0; index < count; index++) {
            View child = leftList.getChildAt(index);
            if (child.isSelected()) {
                child.requestFocus();
            }
        }
    }
}
