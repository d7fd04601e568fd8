/*
 * TV home screen: a horizontal row of title tabs above a ViewPager of content pages, plus a clock
 * refreshed every two seconds. onInitView wires the views, attaches the headless account and
 * background fragments, starts a server-time check and reports launch events. onPostCreate then
 * loads the account, and if loading fails with code -101 it logs out and refreshes the visible
 * page. TitleAdapter turns tab focus into page changes and tab clicks into search, settings or a
 * hidden debug switch. onDestroy stops the clock, cancels any pending task and releases the
 * session.
 */
package com.bilibili.tv.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bilibili.AccountFragment;
import com.bilibili.AccountHelper;
import com.bilibili.BackgroundFragment;
import com.bilibili.BaseViewHolder;
import com.bilibili.BiliAccount;
import com.bilibili.CacheCleaner;
import com.bilibili.CancelableTask;
import com.bilibili.DebugMode;
import com.bilibili.EventReporter;
import com.bilibili.FeatureConfig;
import com.bilibili.MainPagerAdapter;
import com.bilibili.RefreshableFragment;
import com.bilibili.RunRecorder;
import com.bilibili.ServerTimeLoader;
import com.bilibili.SessionManager;
import com.bilibili.TvDialog;
import com.bilibili.TvRecyclerAdapter;
import com.bilibili.UiUtils;
import com.bilibili.tv.R;
import com.bilibili.tv.ui.base.BaseActivity;
import com.bilibili.tv.ui.search.SearchActivity;
import com.bilibili.tv.ui.side.SideActivity;
import com.bilibili.tv.widget.FixedViewPager;
import com.bilibili.tv.widget.MainTitleLayout;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import bolts.Continuation;
import bolts.Task;
import tv.danmaku.bili.api.exception.BiliApiException;

public class NewMainActivity extends BaseActivity {
    /**
     * A RESULT_OK arriving under this request code refreshes the current page.
     */
    public static final int REQUEST_LOGIN = 101;
    /**
     * Clock refresh period in milliseconds.
     */
    private static final int TIME_UPDATE_INTERVAL = 2000;
    private FixedViewPager viewPager;
    private RecyclerView titleRecyclerView;
    private MainPagerAdapter fragmentAdapter;
    private TitleAdapter titleAdapter;
    private AccountFragment dataFragment;

    public boolean pendingFocus;
    public boolean pendingRefresh;
    private CancelableTask pendingTask;
    /**
     * Created in onInitView and set to null in onDestroy, after its ticker callbacks are removed.
     */
    private Handler timeHandler;
    private Runnable timeTicker;

    public static void start(Context context) {
        context.startActivity(new Intent(context, NewMainActivity.class));
    }

    @Override
    public int getLayoutResId() {
        return R.layout.new_activity_main;
    }

    @Override
    public void onInitView(Bundle savedInstanceState) {
        viewPager = (FixedViewPager) findView(R.id.view_pager);
        titleRecyclerView = (RecyclerView) findView(R.id.title_rv);
        // This must run before onPostCreate, which calls loadAccount on dataFragment.
        initFragments();
        checkSystemTime();
        // The adapter holds only a weak reference to the pager and switches pages from tab focus.
        titleAdapter = new TitleAdapter(viewPager);
        titleRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        titleRecyclerView.setAdapter(titleAdapter);
        fragmentAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(fragmentAdapter);
        // The last-run interval is reported between markStart and saveRunTime, so it is read
        // before saveRunTime runs.
        RunRecorder.getInstance().markStart();
        EventReporter.getInstance()
                .report(true,
                        "app_main",
                        new String[]{
                                "reportenable",
                                "1",
                                "lastruninterval",
                                String.valueOf(RunRecorder.getInstance().getLastRunInterval())
                        });
        RunRecorder.getInstance().saveRunTime();
        EventReporter.reportEvent("tv_home_pageview");

        TextView timeText = (TextView) findView(R.id.time);
        // TimeHandler holds the TextView weakly, so ticks that arrive after the view is gone do
        // nothing.
        timeHandler = new TimeHandler(timeText);

        // Each run refreshes the clock and then reschedules itself TIME_UPDATE_INTERVAL ms later.
        // It loops until onDestroy removes it.
        timeTicker = new Runnable() {
            @Override
            public void run() {
                timeHandler.sendEmptyMessage(0);
                timeHandler.postDelayed(this, TIME_UPDATE_INTERVAL);
            }
        };
        // The first tick is posted at once, so the clock shows without waiting two seconds.
        timeHandler.post(timeTicker);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // continueWith runs on both success and failure. On success getError() is null, so the
        // instanceof check skips it.
        dataFragment.loadAccount().continueWith(new Continuation<BiliAccount, Void>() {
            @Override
            public Void then(Task<BiliAccount> task) throws Exception {
                Exception error = task.getError();
                if (error instanceof BiliApiException) {
                    BiliApiException apiException = (BiliApiException) error;
                    // Only error code -101 logs the account out and refreshes the visible page;
                    // any other error is ignored.
                    if (apiException.mCode == -101) {
                        AccountHelper.logout(getApplicationContext());
                        refreshCurrentFragment();
                    }
                }
                return null;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_LOGIN) {
            // 重新刷新数据
            refreshCurrentFragment();
        }
    }

    @Override
    protected void onDestroy() {
        // The self-rescheduling ticker has to be removed before timeHandler is dropped. Otherwise
        // it would keep posting to a handler whose activity is gone.
        super.onDestroy();
        CacheCleaner.clear();
        timeHandler.removeCallbacks(timeTicker);
        timeHandler = null;

        if (pendingTask != null) {
            pendingTask.cancel();
            pendingTask = null;
        }
        SessionManager.getInstance().release();
    }

    public View getSelectedTitleView() {
        // This looks only at the tab views currently laid out. If none is selected it falls back
        // to the first child, which is null when the list has no children.
        int childCount = titleRecyclerView.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View child = titleRecyclerView.getChildAt(i);
            if (child != null && child.isSelected()) {
                return child;
            }
        }
        return titleRecyclerView.getChildAt(0);
    }

    public void requestTitleRefresh() {
        if (titleAdapter != null) {
            // The flag is read in TitleAdapter.onFocusChange on the next focus loss, where it
            // keeps the tab selected once.
            titleAdapter.setPendingDefocus(true);
        }
    }

    private void initFragments() {
        FragmentManager fm = getSupportFragmentManager();
        // Reuses an AccountFragment already held by the fragment manager, as after recreation, and
        // creates and attaches one only when none is found.
        dataFragment = AccountFragment.find(fm);
        if (dataFragment == null) {
            dataFragment = new AccountFragment();
            AccountFragment.attach(dataFragment, fm);
        }
        // The background fragment is attached only once per fragment manager.
        if (!BackgroundFragment.isAttached(fm)) {
            BackgroundFragment.attach(fm, new BackgroundFragment());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        View focusedView = getCurrentFocus();
        switch (keyCode) {
            // Back and the 1 key both open the exit confirmation and consume the event.
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_1:
                confirmExit();
                return true;
            // On the first or last tab, which are the search and settings icons, DPAD_DOWN is
            // consumed, e.g. positions 0 and 5 with six tabs. On other tabs, or when the focused
            // view has no position tag, it falls through to the default case.
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (focusedView != null && titleAdapter != null) {
                    Object tag = focusedView.getTag(R.id.main_title_position);
                    if (tag != null) {
                        int position = (int) tag;
                        if (position == 0 || position == titleAdapter.getItemCount() - 1) {
                            return true;
                        }
                    }
                }
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    private void confirmExit() {
        // When UiUtils says to skip the prompt, back is handled at once. Otherwise the dialog's
        // positive button is the only path to onBackPressed.
        if (UiUtils.skipExitConfirm()) {
            onBackPressed();
        } else {
            TvDialog.Builder builder = new TvDialog.Builder(this);
            builder.setType(1)
                    .setMessage(getString(R.string.is_really_confirmed_to_exit_the_application))
                    .setPositiveButton(getString(R.string.confirm), new TvDialog.OnClickListener() {
                        @Override
                        public void onClick(TvDialog dialog, View widget) {
                            onBackPressed();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new TvDialog.OnClickListener() {
                        @Override
                        public void onClick(TvDialog dialog, View widget) {
                            dialog.dismiss();
                        }
                    });
            TvDialog dialog = builder.create();
            dialog.show();
        }
    }

    private void checkSystemTime() {
        ServerTimeLoader.getInstance().load(new Continuation<Long, Void>() {
            @Override
            public Void then(Task<Long> task) throws Exception {
                long serverTime = task.getResult();
                long localTime = System.currentTimeMillis();
                long diff = Math.abs(localTime - serverTime);
                // 30 days in milliseconds: 30 × 24 × 3600 = 2,592,000 fits in an int, and the long
                // 1000L factor makes the final product 2,592,000,000 a long.
                long month = 30 * 24 * 3600 * 1000L;
                // The toast appears only when the device clock is more than 30 days off server
                // time in either direction. For example, 31 days off shows the toast and 29 days
                // off does not.
                if (diff > month) {
                    TextView t = new TextView(NewMainActivity.this);
                    t.setText("您的设备系统时间不准确\n可能会导致部分应用功能无法正常使用\n(\uff1e\ufe4f\uff1c)");
                    t.setGravity(Gravity.CENTER);
                    int space = UiUtils.getDimensionPixelSize(R.dimen.px_20);
                    // Pads each side by the px_20 dimension plus 6 pixels.
                    t.setPadding(space + 6, space + 6, space + 6, space + 6);
                    t.setTextSize(space);
                    t.setBackgroundDrawable(UiUtils.createBackground(R.dimen.px_12, R.color.black_50));
                    t.setTextColor(UiUtils.getColor(R.color.white));
                    Toast toast = new Toast(NewMainActivity.this);
                    toast.setDuration(Toast.LENGTH_LONG);
                    toast.setView(t);
                    toast.show();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    public void refreshCurrentFragment() {
        // Only a page that implements RefreshableFragment is refreshed; any other page is left as
        // it is.
        Fragment fragment = fragmentAdapter.getCurrentFragment();
        if (fragment instanceof RefreshableFragment) {
            ((RefreshableFragment) fragment).refresh();
        }
    }

    /**
     * One tab. type picks the text or icon layout, and resId is a string resource for a text tab
     * or a drawable for an icon tab.
     */
    @Keep
    static class MainTitle {
        public int type;
        public int resId;

        public MainTitle(int type, int resId) {
            this.type = type;
            this.resId = resId;
        }
    }

    /**
     * Tabs are stored by position in a SparseArray. Position 0 is the search icon, the last
     * position is the settings icon, and the text tabs lie between them. The pager page for a text
     * tab is its position minus one.
     */
    static class TitleAdapter extends TvRecyclerAdapter<BaseViewHolder> implements View.OnFocusChangeListener {
        private static final int TYPE_TEXT = 1;
        private static final int TYPE_ICON = 2;
        private WeakReference<ViewPager> pagerRef;
        private SparseArray<MainTitle> titles;
        private boolean pendingDefocus;
        private int iconClickCount;

        public TitleAdapter(ViewPager viewPager) {
            this.pagerRef = new WeakReference<>(viewPager);
            this.titles = new SparseArray<>(4);
            titles.put(0, new MainTitle(TYPE_ICON, R.drawable.selector_main_search));
            // With bangumi enabled there are six tabs (0 to 5), otherwise five (0 to 4). So
            // position 4 is the "my" tab in one layout and the settings icon in the other.
            if (FeatureConfig.isBangumiEnabled()) {
                // Main Title
                titles.put(1, new MainTitle(TYPE_TEXT, R.string.hot_recommend));
                titles.put(2, new MainTitle(TYPE_TEXT, R.string.area));
                titles.put(3, new MainTitle(TYPE_TEXT, R.string.bangumi));
                titles.put(4, new MainTitle(TYPE_TEXT, R.string.my));
                titles.put(5, new MainTitle(TYPE_ICON, R.drawable.selector_main_setting));
            } else {
                titles.put(1, new MainTitle(TYPE_TEXT, R.string.hot_recommend));
                titles.put(2, new MainTitle(TYPE_TEXT, R.string.area));
                titles.put(3, new MainTitle(TYPE_TEXT, R.string.my));
                titles.put(4, new MainTitle(TYPE_ICON, R.drawable.selector_main_setting));
            }
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Any view type other than TYPE_TEXT gets an icon holder.
            return viewType == TYPE_TEXT ? TextHolder.createViewHolder(parent) :
                    IconHolder.createViewHolder(parent);
        }

        @Override
        public void onBindViewHolder(final BaseViewHolder holder, final int position) {
            MainTitle title = titles.get(position);
            if (holder instanceof TextHolder) {
                ((TextHolder)holder).title.setText(title.resId);
            } else if (holder instanceof IconHolder) {
                ((IconHolder)holder).icon.setBackgroundResource(title.resId);
            }
            // onKeyDown and onFocusChange read this tag to know which tab a view is.
            holder.rootView.setTag(R.id.main_title_position, position);
            holder.rootView.setOnFocusChangeListener(this);
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseActivity activity = UiUtils.findActivity(v.getContext());
                    if (position == 0) {
                        SearchActivity.start(activity, 0);
                    } else if (position == 2) {
                        // Position 2 is the area tab in both layouts. The 27th click and every
                        // click after it enable debug mode. The count is kept in the adapter, so
                        // it is not reset when a view is rebound.
                        ++iconClickCount;
                        if (iconClickCount >= 27) {
                            DebugMode.setEnabled(activity, true);
                        }
                    } else if (position == 4) {
                        // Position 4 opens settings only in the five-tab layout, where it is the
                        // settings icon. With six tabs it is a text tab, and clicking it does
                        // nothing here.
                        if (getItemCount() < 6) {
                            SideActivity.start(activity, SideActivity.TYPE_SETTING, SideActivity.FROM_HOME);
                        }
                    } else if (position == 5) {
                        SideActivity.start(activity, SideActivity.TYPE_SETTING, SideActivity.FROM_HOME);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return titles.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Returns the stored TYPE_TEXT or TYPE_ICON value, which onCreateViewHolder then
            // receives as viewType.
            return titles.get(position).type;
        }

        @Override
        public int getItemTypeCount() {
            return 1;
        }

        public void setPendingDefocus(boolean pendingDefocus) {
            this.pendingDefocus = pendingDefocus;
        }

        @Override
        public void onFocusChange(View v, boolean focused) {
            // On focus, tab position p selects pager page p - 1, except for search (p - 1 = -1)
            // and settings (p - 1 = size - 2). With five tabs, tab 3 selects page 2 and tab 4
            // changes nothing. The view is marked selected whenever the pager is still alive.
            Object tag = v.getTag(R.id.main_title_position);
            if (tag != null) {
                int position = (int) tag;
                if (focused) {
                    ViewPager viewPager = pagerRef.get();
                    if (viewPager != null) {
                        --position;
                        if (position != -1 &&
                                position != titles.size() - 2) {
                            viewPager.setCurrentItem(position);
                        }
                        v.setSelected(true);
                    }
                } else {
                    // A pending defocus is used up by one focus loss. That view stays selected
                    // and, if it is a MainTitleLayout, gets onDefocus. Every other focus loss
                    // deselects the view.
                    if (pendingDefocus) {
                        pendingDefocus = false;
                        if (v instanceof MainTitleLayout) {
                            ((MainTitleLayout)v).onDefocus();
                        }
                    } else {
                        v.setSelected(false);
                    }
                }
            }
        }
    }

    /**
     * Text tab holder. Its view is inflated with attachToRoot false, because RecyclerView attaches
     * item views itself.
     */
    static class TextHolder extends BaseViewHolder {
        private TextView title;

        public TextHolder(View itemView) {
            super(itemView);
            title = (TextView) findView(itemView, R.id.title);
        }

        private static TextHolder createViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_view_item_main_title_text, parent, false);
            return new TextHolder(view);
        }
    }

    /**
     * Icon tab holder. It is inflated the same way as TextHolder, but from the icon layout.
     */
    static class IconHolder extends BaseViewHolder {
        private ImageView icon;

        public IconHolder(View itemView) {
            super(itemView);
            icon = (ImageView) findView(itemView, R.id.icon);
        }

        private static IconHolder createViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_view_item_main_title_icon, parent, false);
            return new IconHolder(view);
        }
    }

    /**
     * Each message, whatever its content, sets the text to the current time in 24-hour HH:mm form,
     * e.g. 21:05, using the default locale.
     */
    static class TimeHandler extends Handler {
        private WeakReference<TextView> textViewRef;
        private SimpleDateFormat timeFormat;

        public TimeHandler(TextView textView) {
            this.textViewRef = new WeakReference<>(textView);
            timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        }

        @Override
        public void handleMessage(Message msg) {
            TextView textView = textViewRef.get();
            if (textView != null) {
                Date currentTime = new Date();
                textView.setText(timeFormat.format(currentTime));
            }
        }
    }
}
