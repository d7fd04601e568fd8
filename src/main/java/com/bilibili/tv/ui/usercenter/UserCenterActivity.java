/*
 * Screen showing a four-tile grid of account shortcuts, with a clock and a settings button above
 * it. onCreate wires up the grid, the clock handler and the view-tree listeners. The nested
 * adapter reads the current account once when it is built and again on each refresh. Key handling
 * moves focus between the grid and the settings button: Up from the grid remembers the focused
 * tile, hides the panel and focuses the button, and Down from the button shows the panel and
 * refocuses that tile. A successful result for REQUEST_CODE_REFRESH reloads the account and
 * rebinds every tile.
 */
package com.bilibili.tv.ui.usercenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.AccountManager;
import com.bilibili.Analytics;
import com.bilibili.BaseViewHolder;
import com.bilibili.DimenHelper;
import com.bilibili.GiftInfo;
import com.bilibili.ImageLoadCallback;
import com.bilibili.ImageLoader;
import com.bilibili.ImageUrlUtils;
import com.bilibili.ItemClickListener;
import com.bilibili.LayoutChangeListener;
import com.bilibili.FocusChangeListener;
import com.bilibili.SettingClickListener;
import com.bilibili.SpacingDecoration;
import com.bilibili.TimeUpdater;
import com.bilibili.UserCenterPanel;
import com.bilibili.tv.BiliTVApplication;
import com.bilibili.tv.R;
import com.bilibili.tv.ui.base.BaseActivity;
import com.bilibili.tv.widget.ScalableImageView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UserCenterActivity extends BaseActivity{
    private RecyclerView recyclerView;
    private ImageView settingButton;
    /**
     * Holds the tile that had focus when Up moved focus to the settings button, and Down focuses
     * it again. It is null until the first Up from a focused view.
     */
    private View lastFocusedView;
    /**
     * Set to true on each return from the settings button; other code reads and writes it through
     * isRestoreFocus and setRestoreFocus.
     */
    private boolean restoreFocus = true;
    public static final int REQUEST_CODE_REFRESH = 100;
    public static final int TIME_REFRESH_INTERVAL = 60000;
    public static final String TAG = UserCenterActivity.class.getName();

    public UserCenterPanel panel;
    private TimeHandler timeHandler;
    private Runnable timeUpdater;
    private UserCenterAdapter adapter;
    /**
     * Stored and read only through getScrollOffset and setScrollOffset; nothing in this class
     * assigns it.
     */
    private int scrollOffset;

    /**
     * Opens this screen with an explicit intent that carries no extras.
     */
    public static void start2(Context context){
        Intent intent = new Intent(context, UserCenterActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);
        Analytics.trackPageView("tv_my_pageview");

        TextView time = (TextView)findView(R.id.time);
        recyclerView = (RecyclerView) findView(R.id.recycler_view);

        // The handler holds the clock view only through a weak reference.
        timeHandler = new TimeHandler(time);
        timeUpdater = new TimeUpdater(this);
        // The first update is posted rather than run directly, so it runs on the main looper after
        // onCreate returns.
        timeHandler.post(timeUpdater);

        settingButton = (ImageView) findView(R.id.setting);
        settingButton.setOnClickListener(new SettingClickListener(this));

        panel = new UserCenterPanel(this);

        // Four columns match the adapter's four items, so the tiles form a single row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        recyclerView.getViewTreeObserver().addOnGlobalFocusChangeListener(new FocusChangeListener(this));
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutChangeListener(this));
        adapter = new UserCenterAdapter();

        recyclerView.setLayoutManager(layoutManager);
        int spacing = DimenHelper.getPixelSize(R.dimen.px_20);
        // The same pixel spacing pads the left and right edges and is also passed to
        // SpacingDecoration, so changing px_20 affects both.
        recyclerView.setPadding(spacing, 0, spacing, 0);
        recyclerView.addItemDecoration(new SpacingDecoration(this, spacing));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes queued posts of timeUpdater so it does not run after the screen is destroyed.
        timeHandler.removeCallbacks(timeUpdater);
        timeHandler = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for REQUEST_CODE_REFRESH reloads. Other request codes and
        // cancelled results leave the tiles as they are.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_REFRESH){
            if (adapter != null){
                refresh();
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are rewritten; key-up events always reach the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN){
            View currentFocus = getCurrentFocus();
            // While the settings button has focus, every key except the five listed below is
            // consumed, so D-pad left, right and up cannot move focus away from it.
            if (currentFocus != null && currentFocus == settingButton){
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        panel.setVisibility(View.VISIBLE);
                        if (lastFocusedView != null) {
                            restoreFocus = true;
                            // If no tile was remembered, the panel is shown again but focus stays
                            // on the button.
                            lastFocusedView.requestFocus();
                        }
                        return true;
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_BACK:
                    case KeyEvent.KEYCODE_ESCAPE:
                        // Confirm and back keys go to normal dispatch, so the button's click
                        // listener and back navigation still work.
                        return super.dispatchKeyEvent(event);
                }
                return true;
            }

            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (currentFocus != null) {
                        // The button is made focusable right before the request. Its focusable
                        // state is not reset on the way back down.
                        settingButton.setFocusable(true);
                        lastFocusedView = currentFocus;
                        // Any scale on the tile is reset to 1.0 at once, before focus leaves it.
                        lastFocusedView.animate().scaleX(1.0f).scaleY(1.0f).setDuration(0).start();
                        panel.setVisibility(View.INVISIBLE);
                        settingButton.requestFocus();
                        return true;
                    }
            }
        }

        return super.dispatchKeyEvent(event);
    }

    public void refresh(){
        // Focus is requested before the rebind; refreshUserInfo then calls notifyDataSetChanged,
        // which rebinds all four tiles.
        recyclerView.requestFocus();
        adapter.refreshUserInfo();
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public ImageView getSettingButton() {
        return settingButton;
    }

    /**
     * Levels 0 to 9 each map to a badge. Any other value returns 0, which setBackgroundResource
     * treats as no background, so the level badge ends up cleared.
     */
    public static int getLevelIcon(int level) {
        switch (level) {
            case 0:
                return R.drawable.ic_lv0;
            case 1:
                return R.drawable.ic_lv1;
            case 2:
                return R.drawable.ic_lv2;
            case 3:
                return R.drawable.ic_lv3;
            case 4:
                return R.drawable.ic_lv4;
            case 5:
                return R.drawable.ic_lv5;
            case 6:
                return R.drawable.ic_lv6;
            case 7:
                return R.drawable.ic_lv7;
            case 8:
                return R.drawable.ic_lv8;
            case 9:
                return R.drawable.ic_lv9;
        }

        return 0;
    }

    public TimeHandler getTimeHandler() {
        return timeHandler;
    }

    /**
     * Each message writes the current time as HH:mm into the clock view, and does nothing once
     * that view has been garbage-collected.
     */
    public static class TimeHandler extends Handler {
        private SimpleDateFormat timeFormat;
        private WeakReference<TextView> viewRef;
        public TimeHandler(TextView textView){
            viewRef = new WeakReference<>(textView);
            // HH gives a 24-hour clock, so 9:05 in the evening shows as 21:05.
            timeFormat = new SimpleDateFormat("HH:mm");
        }
        @Override
        public void handleMessage(Message msg) {
            TextView textView = viewRef.get();
            if (textView != null) {
                Date date = new Date();
                textView.setText(timeFormat.format(date));
            }
        }
    }


    public boolean isRestoreFocus() {
        return restoreFocus;
    }

    public void setRestoreFocus(boolean restoreFocus) {
        this.restoreFocus = restoreFocus;
    }


    public static class UserCenterViewHolder extends BaseViewHolder {
        private TextView nameView;
        private ScalableImageView iconView;
        private ScalableImageView avatarView;
        private ImageView sexView;
        private ImageView levelView;
        private TextView memberView;
        private TextView coinView;

        public UserCenterViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) findView(itemView, R.id.name);
            iconView = (ScalableImageView) findView(itemView, R.id.img_icon);
            avatarView = (ScalableImageView) findView(itemView, R.id.img_avatar);
            sexView = (ImageView) findView(itemView, R.id.sex);
            levelView = (ImageView) findView(itemView, R.id.level);
            memberView = (TextView) findView(itemView, R.id.member);
            coinView = (TextView) findView(itemView, R.id.coin);
            // Each tile is made focusable so the D-pad can land on it and dispatchKeyEvent can
            // remember it.
            itemView.setFocusable(true);
        }

        private static UserCenterViewHolder create(ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.recycler_view_item_user_center, parent, false);
            return new UserCenterViewHolder(itemView);
        }

        public ScalableImageView getIconView() {
            return iconView;
        }

        public ScalableImageView getAvatarView() {
            return avatarView;
        }
    }

    public static class UserCenterAdapter extends RecyclerView.Adapter<BaseViewHolder> {
        private GiftInfo userInfo;
        private boolean loggedIn;

        /**
         * labels, colors and icons are parallel arrays indexed by adapter position. getItemCount
         * uses labels.length, so all three must keep the same length and order.
         */
        private int[] labels = {R.string.login, R.string.my_history, R.string.my_favorite, R.string.my_subscribe};
        private int[] colors = {R.color.color_1, R.color.color_3, R.color.color_6, R.color.color_2};
        private int[] icons = {R.drawable.ic_user_center_default_avatar, R.drawable.ic_user_center_history,
                R.drawable.ic_user_center_star, R.drawable.ic_user_center_follow_bangumi};

        public UserCenterAdapter() {
            AccountManager accountManager = AccountManager.getInstance(BiliTVApplication.getInstance().getApplicationContext());
            // userInfo starts null and keeps its previous value whenever no account manager is
            // returned.
            if (accountManager != null) {
                userInfo = accountManager.getUserInfo();
            }
            // loggedIn is cached here and on refresh, and is exposed through isLoggedIn; binding
            // does not use it.
            loggedIn = AccountManager.isLogin(BiliTVApplication.getInstance()
                    .getApplicationContext());
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return UserCenterViewHolder.create(viewGroup);
        }

        @Override
        public void onBindViewHolder(BaseViewHolder baseViewHolder, int position) {
            if (baseViewHolder instanceof UserCenterViewHolder) {
                ((UserCenterViewHolder) baseViewHolder).nameView.setText(labels[position]);
                Uri uri = Uri.parse(ImageLoader.getResourceUrl(icons[position]));
                ((UserCenterViewHolder) baseViewHolder).getIconView().setImageURI(uri);
                ((UserCenterViewHolder) baseViewHolder).getIconView().setVisibility(View.VISIBLE);
                ((UserCenterViewHolder) baseViewHolder).getAvatarView().setVisibility(View.GONE);

                Drawable drawable = DimenHelper.getDrawable(R.drawable.background_item_main);
                // SRC_ATOP paints the tile colour over the background's opaque pixels, so a single
                // drawable gives four differently coloured tiles.
                drawable.setColorFilter(DimenHelper.getColor(colors[position]), PorterDuff.Mode.SRC_ATOP);
                ((UserCenterViewHolder) baseViewHolder).rootView.setBackgroundDrawable(drawable);
                ((UserCenterViewHolder) baseViewHolder).sexView.setBackgroundResource(0);
                ((UserCenterViewHolder) baseViewHolder).levelView.setBackgroundResource(0);
                ((UserCenterViewHolder) baseViewHolder).memberView.setText("");
                ((UserCenterViewHolder) baseViewHolder).memberView.setBackgroundResource(0);
                ((UserCenterViewHolder) baseViewHolder).coinView.setText("");
                ((UserCenterViewHolder) baseViewHolder).rootView.setOnClickListener(new ItemClickListener(this, baseViewHolder));

                // Only position 0 shows account details, and only when account info was loaded;
                // otherwise it stays a plain login tile.
                if (position == 0 && userInfo != null) {
                    if (userInfo.mAvatar != null) {
                        ((UserCenterViewHolder) baseViewHolder).getAvatarView().setVisibility(View.VISIBLE);
                        ((UserCenterViewHolder) baseViewHolder).getIconView().setVisibility(View.GONE);
                        ((UserCenterViewHolder) baseViewHolder).getAvatarView().setRoundAsCircle(true);
                        ((UserCenterViewHolder) baseViewHolder).getAvatarView().setBorder(DimenHelper.getColor(R.color.white),
                                DimenHelper.getPixelSize(R.dimen.px_6));
                        // The avatar is loaded at a sized URL, and the plain icon URI is handed to
                        // the load callback along with the holder.
                        ImageLoader.getInstance().load(ImageUrlUtils.getSizedUrl(BiliTVApplication.getInstance().
                                        getApplicationContext(), userInfo.mAvatar), ((UserCenterViewHolder) baseViewHolder).getAvatarView(),
                                new ImageLoadCallback(this, baseViewHolder, uri));
                    }

                    if (userInfo.mUserName != null) {
                        ((UserCenterViewHolder) baseViewHolder).nameView.setText(userInfo.mUserName);
                    }

                    if (userInfo.mSex != null) {
                        // "1" and "2" pick the two gendered borders and any other non-null value
                        // gets the third border, while a null value leaves the badge cleared.
                        if ("1".equals(userInfo.mSex)) {
                            ((UserCenterViewHolder) baseViewHolder).sexView.setBackgroundResource(R.drawable.ic_user_male_border);
                        } else if ("2".equals(userInfo.mSex)) {
                            ((UserCenterViewHolder) baseViewHolder).sexView.setBackgroundResource(R.drawable.ic_user_female_border);
                        } else {
                            ((UserCenterViewHolder) baseViewHolder).sexView.setBackgroundResource(R.drawable.ic_user_gay_border);
                        }
                    }

                    if (userInfo.mLevelInfo != null) {
                        int grade = userInfo.mLevelInfo.mCurrentLevel;
                        ((UserCenterViewHolder) baseViewHolder).levelView.setBackgroundResource(getLevelIcon(grade));
                    }

                    // When there is no rank, 5000 is used, so the tile shows the rank-5000 label.
                    int rank = 5000;
                    if (userInfo.hasRank()) {
                        rank = Integer.parseInt(userInfo.mRank);
                    }
                    ((UserCenterViewHolder) baseViewHolder).memberView.setText(getRankName(rank));
                    ((UserCenterViewHolder) baseViewHolder).memberView.setBackgroundDrawable(DimenHelper.getRoundedBackground(R.dimen.px_8,
                            R.dimen.px_2, R.color.transparent, R.color.tv_user_center_text));

                    if (userInfo.mCoins != null){
                        ((UserCenterViewHolder) baseViewHolder).coinView.setText(DimenHelper.getString(R.string.coin) + userInfo.mCoins);
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            return labels.length;
        }

        /**
         * Re-reads account state the same way the constructor does, then notifyDataSetChanged
         * rebinds every tile. If userInfo has become null, the profile tile falls back to the
         * login look.
         */
        public void refreshUserInfo() {
            AccountManager accountManager = AccountManager.getInstance(BiliTVApplication.getInstance().getApplicationContext());
            if (accountManager != null) {
                userInfo = accountManager.getUserInfo();
            }
            loggedIn = AccountManager.isLogin(BiliTVApplication.getInstance()
                    .getApplicationContext());
            notifyDataSetChanged();
        }

        public boolean isLoggedIn() {
            return loggedIn;
        }
    }

    /**
     * Matches are exact: 0, 5000, 10000, 20000, 25000, 30000 and 31000 each have their own string.
     * Any other value, such as 15000 or a negative number, gets user_rank_default.
     */
    public static String getRankName(int rankValue) {
        int id;
        switch (rankValue) {
            case 0:
                id = R.string.user_rank_0;
                break;
            case 5000:
                id = R.string.user_rank_5000;
                break;
            case 10000:
                id = R.string.user_rank_10000;
                break;
            case 20000:
                id = R.string.user_rank_20000;
                break;
            case 25000:
                id = R.string.user_rank_25000;
                break;
            case 30000:
                id = R.string.user_rank_30000;
                break;
            case 31000:
                id = R.string.user_rank_31000;
                break;
            default:
                id = R.string.user_rank_default;
        }

        return BiliTVApplication.getInstance().getString(id);
    }
}
