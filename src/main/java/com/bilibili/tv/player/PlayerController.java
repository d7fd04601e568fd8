/*
 * Drives the on-screen overlay of a TV video player: a title bar, a bottom progress bar with
 * times, a dialog that switches between resume/part/favorite buttons, a part chooser grid and
 * settings radio groups, and a short-lived tips label. initView must run first, because it binds
 * every view and creates the ProgressHandler that runs all timed work as messages: fade-out, the
 * 500 ms progress refresh, the delayed seek and tip hiding. The video player from setPlayer and
 * the optional danmaku player pause, resume and seek together. Seeking moves only the bar until
 * one second passes with no further seek input, then applies the result to both players.
 */
package com.bilibili.tv.player;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bilibili.tv.R;
import com.bilibili.tv.app.Hightlighter;
import com.bilibili.tv.widget.ChooserAdapter;
import com.bilibili.tv.widget.ChooserLayout;
import com.bilibili.tv.widget.PlayerButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.api.AsyncAddToFavoriteList;
import tv.danmaku.bili.api.BiliVideoData;
import tv.danmaku.bili.api.BiliVideoPageData;
import tv.danmaku.bili.api.BiliVideoPageDataList;
import tv.danmaku.bili.player.PlayerStrategy;
import tv.danmaku.bili.player.PlayerVideoView;
import tv.danmaku.bili.view.danmaku.IDanmakuPlayer;

public class PlayerController {
    private static final String TAG = "BLPlayer.Controller";

    private View mRootView;
    private ProgressHandler mProgressHandler;
    /**
     * Set true by show and by each SHOW_PROGRESS tick, false by hide; show skips its setup work
     * while this is true.
     */
    public boolean mShowing;
    private LayoutInflater mInflater;

    private PlayerVideoView mPlayer;
    private IDanmakuPlayer mDanmakuPlayer;
    /**
     * Set by setPlayCompleted and cleared when resuming seeks back to 0; picks the resume button
     * label and makes resume seek to 0 instead of calling start.
     */
    private boolean mIsPlayCompleted;
    private ProgressBar mProgressBar;
    private TextView mTimeCurrent;
    private TextView mTimeTotalText;
    private TextView mTitle;

    private BiliVideoData mVideoData;

    /**
     * Message codes queued on mProgressHandler; FADE_OUT, SHOW_PROGRESS, PENDING_SEEK and
     * HIDE_TIPS each have a case in ProgressHandler.handleMessage.
     */
    private static final int FADE_OUT = 1;
    private static final int SHOW_PROGRESS = 2;
    private static final int REFRESH_STATUS = 3;
    private static final int PENDING_SEEK = 4;
    /**
     * Milliseconds seekRelative waits after the last call before the PENDING_SEEK message applies
     * the seek.
     */
    private static final int PENDING_SEEK_DELAY = 1000;
    private static final int HIDE_TIPS = 5;

    /**
     * Scale of the progress bar; a bar value maps to a time as duration * value / 1000, so 250 of
     * a 600000 ms video is 150000 ms.
     */
    private static final int SEEK_MAX_VALUE = 1000;

    private PartsAdapter mPartsAdapter;

    private OnVideoPageItemClickListener mOnVideoPageItemClickListener;

    /**
     * True from startSeek until endSeek; while set, setProgress leaves the bar alone and the
     * refresh loop does not reschedule, so the user's scrub position is not overwritten.
     */
    public boolean mDragging;

    private View mTopGroup;
    private View mBottomGroup;

    private ViewGroup mButtonsGroup;

    private ChooserLayout mChooserView;
    private View mSettingsView;

    private View mDialogView;

    private RadioGroup mMediaQulityGroup;
    private RadioGroup mDanmakuToggle;
    private RadioGroup mAspectRatioGroup;

    private TextView mTips;

    /**
     * True while the tip from showResumeTips is up; cleared when HIDE_TIPS fires or hideResumeTips
     * runs.
     */
    public boolean mIsResumeTipsShowing;
    /**
     * -1 until the first setCurrentVideoIndex call, so that call always reaches the chooser.
     */
    private int mCurrentPlayingVideoIndex = -1;

    /**
     * Must be called before any play, seek or progress method, since they all use mPlayer without
     * a null check.
     */
    public void setPlayer(PlayerVideoView player) {
        mPlayer = player;
        mPlayer.requestFocus();
    }

    public void setDanmakuPlayer(IDanmakuPlayer danmakuPlayer) {
        mDanmakuPlayer = danmakuPlayer;
    }

    /**
     * Holds the controller through a WeakReference so queued delayed messages do not keep it
     * alive; messages that arrive after it is collected are dropped.
     */
    private static class ProgressHandler extends Handler {
        private WeakReference<PlayerController> mWeakView;

        public ProgressHandler(PlayerController playerControllerView) {
            mWeakView = new WeakReference<PlayerController>(playerControllerView);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayerController view = mWeakView.get();
            if (view == null) {
                return;
            }
            switch (msg.what) {
                case FADE_OUT:
                    view.hide();
                    break;
                case SHOW_PROGRESS:
                    view.setProgress();
                    // Reschedules itself every 500 ms only while not dragging and the root view is
                    // shown; once it stops, only startRefreshProgress restarts it.
                    if (!view.mDragging && view.mRootView.isShown()) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        sendMessageDelayed(msg, 500);
                    }
                    view.mShowing = true;
                    break;
                case PENDING_SEEK:
                    view.endSeek();
                    break;
                case HIDE_TIPS:
                    view.mIsResumeTipsShowing = false;
                    view.hideTips();
                default:
                    break;
            }
        }
    }

    /**
     * Must run before every other method. The top group must be found before the title inside it,
     * and the handler is created last.
     */
    public void initView(View rootView) {
        mRootView = rootView;
        mInflater = LayoutInflater.from(mRootView.getContext());

        mTopGroup = rootView.findViewById(R.id.top);
        mTips = (TextView) rootView.findViewById(R.id.player_tips);

        initDialogView(rootView);

        mTitle = (TextView) mTopGroup.findViewById(R.id.title);

        mBottomGroup = rootView.findViewById(R.id.bottom);
        mProgressBar = (ProgressBar) mBottomGroup.findViewById(R.id.progress);
        mProgressBar.setMax(SEEK_MAX_VALUE);

        mTimeTotalText = (TextView) mBottomGroup.findViewById(R.id.time_total);
        mTimeCurrent = (TextView) mBottomGroup.findViewById(R.id.time_current);

        mProgressHandler = new ProgressHandler(this);
        mProgressHandler.sendEmptyMessage(REFRESH_STATUS);
    }

    /**
     * The shared click and focus listeners are field initializers, so they already exist here and
     * every child of the buttons group receives the same two instances.
     */
    private void initDialogView(View rootView) {
        mDialogView = rootView.findViewById(R.id.dialog);
        mChooserView = (ChooserLayout) mDialogView.findViewById(R.id.layout_chooser);
        mSettingsView = mDialogView.findViewById(R.id.layout_settings);

        mButtonsGroup = (ViewGroup) mDialogView.findViewById(R.id.buttons);
        for (int i = 0; i < mButtonsGroup.getChildCount(); i++) {
            View child = mButtonsGroup.getChildAt(i);
            child.setOnClickListener(mVideoButtonsClick);
            child.setOnFocusChangeListener(mVideoButtonsFocused);
        }

        mMediaQulityGroup = (RadioGroup) mSettingsView.findViewById(R.id.media_quality);
        mDanmakuToggle = (RadioGroup) mSettingsView.findViewById(R.id.danmaku_toggle);
        mAspectRatioGroup = (RadioGroup) mSettingsView.findViewById(R.id.aspect_ratio);
    }

    /**
     * Cancels any pending FADE_OUT so the overlay stays until hide is called.
     */
    public void showNoFade() {
        show();
        mProgressHandler.removeMessages(FADE_OUT);
    }

    /**
     * setProgress runs before the views become visible so they never show stale times. The refresh
     * loop is restarted even when the overlay was already showing.
     */
    private void show() {
        if (!mShowing) {
            setProgress();
            mRootView.setVisibility(View.VISIBLE);
            mTopGroup.setVisibility(View.VISIBLE);
            mBottomGroup.setVisibility(View.VISIBLE);
            mShowing = true;
        }
        startRefreshProgress();
    }

    public void showPlayPause() {
    }

    public void showAndFade() {
        showAndFade(2500);
    }

    /**
     * A nonzero timeout replaces any earlier fade timer; e.g. showAndFade() hides the overlay 2500
     * ms after the latest call. A timeout of 0 schedules nothing and leaves any existing timer in
     * place.
     */
    public void showAndFade(int timeout) {
        show();
        Message msg = mProgressHandler.obtainMessage(FADE_OUT);
        if (timeout != 0) {
            mProgressHandler.removeMessages(FADE_OUT);
            mProgressHandler.sendMessageDelayed(msg, timeout);
        }
    }

    /**
     * Hides only the top, bottom and dialog parts; mRootView itself and the tips label keep their
     * visibility.
     */
    public void hide() {
        if (mShowing) {
            stopRefreshProgress();
            mTopGroup.setVisibility(View.GONE);
            mBottomGroup.setVisibility(View.GONE);
            hideDialog();
            mShowing = false;
        }
    }

    /**
     * Fired by PENDING_SEEK. The bar still holds the value left by seekRelative. mDragging is
     * cleared before setProgress so the bar resyncs to the player's real position, which snaps it
     * back if applySeek refused the seek.
     */
    public void endSeek() {
        int progress = mProgressBar.getProgress();
        applySeek(progress);
        mDragging = false;
        setProgress();
        showAndFade();
        startRefreshProgress();
    }

    public void startRefreshProgress() {
        mProgressHandler.sendEmptyMessage(SHOW_PROGRESS);
    }

    /**
     * Example: duration 600000 and progress 500 give 300000. With buffered-only seeking, the
     * target is capped at the buffered end minus 30 s and dropped if it is not at least 5 s past
     * the current position, so backward seeks are ignored. With 50% buffered and position 100000,
     * the limits are 270000 and 105000, so 300000 becomes 270000.
     */
    private void applySeek(int progress) {
        long duration = mPlayer.getDuration();
        long newposition = (duration * progress) / 1000L;
        if (PlayerStrategy.seekOnlyBuffered(mPlayer.mParamsHolder)) {
            final long seekableBegin = mPlayer.getCurrentPosition() + 5000L;
            final long seekableEnd = (long) (duration * mPlayer.getBufferPercentage()) / 100 -
                    (1000 * 30);
            newposition = Math.min(newposition, seekableEnd);
            if (newposition < seekableBegin) {
                return;
            }
        }

        // The video player takes an int position; the danmaku player gets the same value as a
        // long.
        mPlayer.seekTo((int) newposition);
        if (mDanmakuPlayer != null) {
            mDanmakuPlayer.seekTo(newposition);
        }

        mTimeTotalText.setText(TimeFormater.formatTime(duration));
    }

    /**
     * Keeps the overlay up and stops the refresh loop so the scrub value is not replaced by the
     * playing position.
     */
    private void startSeek() {
        showNoFade();
        mDragging = true;
        stopRefreshProgress();
    }

    /**
     * seekDistance is a fraction of the whole bar: 0.01 moves 10 steps. If truncation leaves the
     * value unchanged (0.0004 of 1000 is 0.4, which becomes 0), it moves one step in the sign's
     * direction, and zero moves back one step. The result is clamped to 0..max. Each call restarts
     * the one-second timer, so a run of presses is applied as one seek.
     */
    public void seekRelative(float seekDistance) {
        if (!mDragging) {
            startSeek();
        }

        int maxProgress = mProgressBar.getMax();
        int prevProgress = mProgressBar.getProgress();
        int newProgress = (int) (prevProgress + (maxProgress * seekDistance));
        if (newProgress == prevProgress) {
            if (seekDistance > 0) {
                newProgress++;
            } else {
                newProgress--;
            }
        }
        newProgress = Math.min(Math.max(newProgress, 0), maxProgress);
        mProgressBar.setProgress(newProgress);

        long duration = mPlayer.getDuration();
        long newposition = (duration * newProgress) / 1000L;
        setTimeCurrent(newposition);

        mProgressHandler.removeMessages(PENDING_SEEK);
        mProgressHandler.sendEmptyMessageDelayed(PENDING_SEEK, PENDING_SEEK_DELAY);
    }

    private void setTimeCurrent(long position) {
        mTimeCurrent.setText(TimeFormater.formatTime(position));
    }

    /**
     * Returns 0 and changes nothing while dragging; otherwise returns the position in ms. The bar
     * is only moved when duration > 0, which avoids dividing by zero. Buffered percent is rescaled
     * to the bar, e.g. 37% becomes 370.
     */
    public int setProgress() {
        if (mDragging)
            return 0;

        long position = mPlayer.getCurrentPosition();
        long duration = mPlayer.getDuration();
        if (duration > 0) {
            long pos = 1000L * position / duration;
            mProgressBar.setProgress((int) pos);
        }
        int percent = mPlayer.getBufferPercentage();
        mProgressBar.setSecondaryProgress(percent * SEEK_MAX_VALUE / 100);

        setTimeCurrent(position);

        mTimeTotalText.setText(TimeFormater.formatTime(duration));

        return (int) position;
    }

    /**
     * While the dialog holds focus, only MENU is handled here and other keys are left to the
     * dialog's views. Left and right are reported as handled without doing anything here.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (!mDialogView.hasFocus() || keyCode == KeyEvent.KEYCODE_MENU) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_SPACE:
                    togglePlayPause(true);
                    handled = true;
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    handled = true;
                    break;
                case KeyEvent.KEYCODE_MENU:
                    if (isShowingDialog()) {
                        hideDialog();
                    } else {
                        showSettings(true);
                    }
                    handled = true;
                    break;
            }
        }

        return handled;
    }

    public void togglePlayPause() {
        togglePlayPause(false);
    }

    /**
     * Pausing opens the details panel with focus on resume and stops the refresh loop, leaving the
     * overlay without a fade. Playing after completion seeks to 0 instead of calling start and
     * does not resume danmaku. toggleShowHide decides whether the overlay hides on play.
     */
    public void togglePlayPause(boolean toggleShowHide) {
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
            if (mDanmakuPlayer != null) {
                mDanmakuPlayer.pause();
            }
            showNoFade();
            showPlayPause();
            showDetails(true);
            stopRefreshProgress();
        } else {
            if (mIsPlayCompleted) {
                mPlayer.seekTo(0);
                mIsPlayCompleted = false;
                if (toggleShowHide) {
                    hide();
                }
            } else {
                mPlayer.start();
                if (mDanmakuPlayer != null) {
                    mDanmakuPlayer.resume();
                }
                if (toggleShowHide) {
                    hide();
                }
            }
        }
    }

    /**
     * Shows the button panel together with the bottom bar; the resume label depends on
     * mIsPlayCompleted.
     */
    private void showDetails(boolean requestFocus) {
        mDialogView.setVisibility(View.VISIBLE);
        mButtonsGroup.setVisibility(View.VISIBLE);
        mChooserView.setVisibility(View.GONE);
        mSettingsView.setVisibility(View.GONE);
        mBottomGroup.setVisibility(View.VISIBLE);

        PlayerButton resume = (PlayerButton) mButtonsGroup.findViewById(R.id.resume);
        resume.setText(mIsPlayCompleted ? "重播" : "继续");
        if (requestFocus) {
            resume.requestFocus();
        }
    }

    /**
     * Hides the bottom bar so the chooser grid has the room; the chooser is shown through its own
     * show method.
     */
    private void showChooser(boolean requestFocus) {
        mDialogView.setVisibility(View.VISIBLE);
        mChooserView.show();
        mButtonsGroup.setVisibility(View.GONE);
        mSettingsView.setVisibility(View.GONE);
        mBottomGroup.setVisibility(View.GONE);

        if (requestFocus) {
            mChooserView.requestFocus();
        }
    }

    /**
     * Unlike showDetails and showChooser, leaves the bottom bar's visibility unchanged.
     */
    private void showSettings(boolean requestFocus) {
        mDialogView.setVisibility(View.VISIBLE);
        mSettingsView.setVisibility(View.VISIBLE);
        mChooserView.hide();
        mButtonsGroup.setVisibility(View.GONE);
        if (requestFocus) {
            mSettingsView.requestFocus();
        }
    }

    public void hideDialog() {
        mChooserView.setVisibility(View.GONE);
        mButtonsGroup.setVisibility(View.GONE);
        mSettingsView.setVisibility(View.GONE);
        mDialogView.setVisibility(View.GONE);
    }

    public void stopRefreshProgress() {
        mProgressHandler.removeMessages(SHOW_PROGRESS);
    }

    /**
     * Tied to the dialog container's visibility, not to which panel inside it is open.
     */
    public boolean isShowingDialog() {
        return mDialogView.getVisibility() == View.VISIBLE;
    }

    /**
     * Back from the chooser returns to the button panel; otherwise it closes any open dialog.
     * Nothing is returned, so the caller cannot tell whether back was used.
     */
    public void onBackPressed() {
        if (mChooserView.getVisibility() == View.VISIBLE) {
            showDetails(true);
        } else if (isShowingDialog()) {
            hideDialog();
        }
    }

    /**
     * Splits the pages into grids of 30 items. Each item view's tag holds its adapter position so
     * clicks and getItemPosition can map the view back to data.
     */
    public class PartsAdapter extends ChooserAdapter<BiliVideoPageData> {
        static final int ITEMS_PER_GRID = 30;

        PartsAdapter(Context context, ArrayList<BiliVideoPageData> objects) {
            super(context, objects);
        }

        @Override
        public long getItemId(int position) {
            // The page number serves as the item id.
            return getItem(position).mPage;
        }

        /**
         * Reads the position stored as the tag in getView, reports that page to the listener if
         * one is set, then hides the overlay.
         */
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int pos = (int) v.getTag();
                if (mOnVideoPageItemClickListener != null) {
                    mOnVideoPageItemClickListener.onClick(getItem(pos));
                }

                hide();
            }
        };

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_chooser_grid, parent, false);
            }
            // The item layout's root, or a recycled view, must be a TextView.
            if (!TextView.class.isInstance(convertView)) {
                throw new IllegalArgumentException("Item view must be TextView");
            }
            TextView itemView = (TextView) convertView;

            BiliVideoPageData item = getItem(position);
            itemView.setText(String.valueOf(item.mPage));
            itemView.setTag(position);
            itemView.setOnClickListener(onClick);

            // With a single page, the lone cell sizes to its text.
            if (getCount() == 1) {
                ViewGroup.LayoutParams params = itemView.getLayoutParams();
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                itemView.setLayoutParams(params);
            }

            return itemView;
        }

        @Override
        public CharSequence getDialogTitle() {
            return getContext().getString(R.string.dialog_title_part_chooser);
        }

        @Override
        public int getCountAt(int gridIndex) {
            // Example: 45 pages, grid 1 starts at 30 and ends at min(60, 45) - 1 = 44, which gives
            // 15 items.
            return getGridEndPosition(gridIndex) + 1 - getGridStartPosition(gridIndex);
        }

        @Override
        public int getGridsNum() {
            // Rounds up: 45 pages give 1 + 1 = 2 grids, 30 give 1, 0 give 0.
            int n = getCount() / ITEMS_PER_GRID;
            if (getCount() % ITEMS_PER_GRID > 0) {
                n++;
            }
            return n;
        }

        @Override
        public int getCountPerGrid() {
            return ITEMS_PER_GRID;
        }

        @Override
        public int getGridStartPosition(int gridIndex) {
            return gridIndex * ITEMS_PER_GRID;
        }

        @Override
        public int getGridEndPosition(int gridIndex) {
            // Inclusive end index, capped at the last item.
            return Math.min((gridIndex + 1) * ITEMS_PER_GRID,
                    getCount()) - 1;
        }

        @Override
        public CharSequence getItemTitle(int position) {
            BiliVideoPageData item = getItem(position);
            // For page 3 titled "Intro" this gives "P3. Intro".
            return "P" + item.mPage + ". " + item.mPageTitle;
        }

        @Override
        public int getItemPosition(View view) {
            return (int) view.getTag();
        }
    }

    /**
     * Its value is what the favorite button passes to AsyncAddToFavoriteList.
     */
    public void setVideoData(BiliVideoData data) {
        mVideoData = data;
    }

    /**
     * Requires initView first. A lone page whose title is empty or a bare first-part label such as
     * "1" or "p1" gets the video title; this changes that page object in the caller's list. 15
     * columns × 2 rows matches the 30 items per grid.
     */
    public void setVideoPageListData(BiliVideoPageDataList dataList) {
        if (mRootView == null) {
            throw new IllegalStateException(
                    "Root view cannot be null!");
        }

        mTitle.setText(dataList.mTitle + "(up:" + dataList.mAuthor + ")");

        if (dataList.mPageList.size() == 1) {
            BiliVideoPageData page = dataList.mPageList.get(0);
            if (TextUtils.isEmpty(page.mPageTitle)
                    || page.mPageTitle.equalsIgnoreCase("1")
                    || page.mPageTitle.equalsIgnoreCase("一")
                    || page.mPageTitle.equalsIgnoreCase("p1")
                    || page.mPageTitle.equalsIgnoreCase("1p")) {
                page.mPageTitle = dataList.mTitle;
            }
        }

        mPartsAdapter = new PartsAdapter(mRootView.getContext(), dataList.mPageList);
        mChooserView.setAdapter(mPartsAdapter);
        mChooserView.setNumColumns(15);
        mChooserView.setNumRows(2);
    }

    /**
     * Forwards only a changed index, so repeated calls with the current index leave the chooser's
     * selection alone.
     */
    public void setCurrentVideoIndex(int index) {
        if (mCurrentPlayingVideoIndex < 0
                || mCurrentPlayingVideoIndex != index) {
            mChooserView.setCurrentSelectedItem(index);
            mCurrentPlayingVideoIndex = index;
        }
    }

    public void setOnVideoPageItemClickListener(OnVideoPageItemClickListener pageItemClick) {
        mOnVideoPageItemClickListener = pageItemClick;
    }

    public interface OnVideoPageItemClickListener {
        void onClick(BiliVideoPageData pageData);
    }

    /**
     * One animator per button is created on its first focus change and cached under tag R.id.auto,
     * so later focus changes reuse it.
     */
    private View.OnFocusChangeListener mVideoButtonsFocused =
            new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    Hightlighter.FocusAnimator animator =
                            (Hightlighter.FocusAnimator) v.getTag(R.id.auto);

                    if (animator == null) {
                        animator = new Hightlighter.FocusAnimator(v, 1.2f, 150);
                        v.setTag(R.id.auto, animator);
                    }
                    animator.animateFocus(hasFocus, false);
                }
            };

    /**
     * Resume hides the overlay and then either seeks to 0 after completion or starts playback, and
     * resumes danmaku in both cases. Favorite passes the data from setVideoData to
     * AsyncAddToFavoriteList.
     */
    private View.OnClickListener mVideoButtonsClick =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.part_chooser:
                            showChooser(true);
                            break;
                        case R.id.resume:
                            hide();
                            if (mIsPlayCompleted) {
                                mPlayer.seekTo(0);
                                mIsPlayCompleted = false;
                            } else {
                                mPlayer.start();
                            }
                            if (mDanmakuPlayer != null) {
                                mDanmakuPlayer.resume();
                            }
                            break;
                        case R.id.fav:
                            new AsyncAddToFavoriteList(v.getContext())
                                    .execute(mVideoData);
                            break;
                    }
                }
            };

    /**
     * Null items throw. Child 0 is kept and every other child is removed. The listener is detached
     * before check(-1) so clearing the selection does not call it. New buttons get ids equal to
     * their index, so checkedItem is an index into items. The listener is attached after the
     * initial check, so that check does not call it.
     */
    public void setUpMediaQuality(List<CharSequence> items,
                                  RadioGroup.OnCheckedChangeListener onCheckedChange,
                                  int checkedItem) {
        if (items == null) {
            throw new IllegalArgumentException("~~~~");
        }

        if (mMediaQulityGroup.getChildCount() > 1) {
            mMediaQulityGroup.clearFocus();
            mMediaQulityGroup.removeViewsInLayout(
                    1, mMediaQulityGroup.getChildCount() - 1);
            mMediaQulityGroup.setOnCheckedChangeListener(null);
            mMediaQulityGroup.check(-1);
        }

        for (int i = 0; i < items.size(); i++) {
            RadioButton child = (RadioButton) mInflater
                    .inflate(R.layout.item_radio_options, mMediaQulityGroup, false);
            child.setText(items.get(i));
            child.setId(i);
            mMediaQulityGroup.addView(child);
        }
        mMediaQulityGroup.check(checkedItem);
        mMediaQulityGroup.setOnCheckedChangeListener(onCheckedChange);
    }

    /**
     * The initial check happens before this listener is attached, so it does not call show or hide
     * on the danmaku player.
     */
    public void setUpDanmakuToggle(boolean visible) {
        mDanmakuToggle.check(visible ? R.id.on : R.id.off);
        mDanmakuToggle.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (mDanmakuPlayer != null) {
                            if (checkedId == R.id.on) {
                                mDanmakuPlayer.show();
                            } else {
                                mDanmakuPlayer.hide();
                            }
                        }
                    }
                });
    }

    /**
     * Applies the ratio to the player directly. The matching button is checked before the listener
     * is attached, so the ratio is not applied a second time.
     */
    public void setUpVideoAspectRatio(PlayerStrategy.AspectRatio ratio) {
        mPlayer.setAspectRatio(ratio);
        mAspectRatioGroup.check(getRatioId(ratio));
        mAspectRatioGroup.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        mPlayer.setAspectRatio(getRatioById(checkedId));
                    }
                });
    }

    /**
     * Unknown ids fall back to RATIO_ADJUST_SCREEN.
     */
    private PlayerStrategy.AspectRatio getRatioById(int checkedId) {
        PlayerStrategy.AspectRatio aspectRatio = PlayerStrategy.AspectRatio.RATIO_ADJUST_SCREEN;
        switch (checkedId) {
            case R.id.ratio_16:
                aspectRatio = PlayerStrategy.AspectRatio.RATIO_16_9_INSIDE;
                break;
            case R.id.ratio_4:
                aspectRatio = PlayerStrategy.AspectRatio.RATIO_4_3_INSIDE;
                break;
            case R.id.ratio_auto:
                aspectRatio = PlayerStrategy.AspectRatio.RATIO_ADJUST_CONTENT;
                break;
        }

        return aspectRatio;
    }

    /**
     * Any ratio other than the two INSIDE ones, RATIO_ADJUST_SCREEN included, selects ratio_auto,
     * which getRatioById maps to RATIO_ADJUST_CONTENT.
     */
    private int getRatioId(PlayerStrategy.AspectRatio ratio) {
        int id = R.id.ratio_auto;
        switch (ratio) {
            case RATIO_16_9_INSIDE:
                id = R.id.ratio_16;
                break;
            case RATIO_4_3_INSIDE:
                id = R.id.ratio_4;
                break;
        }

        return id;
    }

    /**
     * The flag is set before showDetails so the resume button gets the completed label.
     */
    public void setPlayCompleted() {
        mIsPlayCompleted = true;
        showDetails(true);
    }

    public void showTips(String text) {
        showTips(text, 2000);
    }

    /**
     * A new tip replaces the text and restarts the hide timer; duration is in ms.
     */
    public void showTips(String text, long duration) {
        mTips.setText(text);
        mTips.setVisibility(View.VISIBLE);

        mProgressHandler.removeMessages(HIDE_TIPS);
        mProgressHandler.sendEmptyMessageDelayed(HIDE_TIPS, duration);
    }

    public void hideTips() {
        mTips.setVisibility(View.GONE);
    }

    /**
     * Shows the tip for 5000 ms and sets the flag after showTips; HIDE_TIPS or hideResumeTips
     * clears it.
     */
    public void showResumeTips(long position) {
        String time = TimeFormater.formatTime(position);
        String text = mTips.getResources().getString(R.string.press_right_to_seek_to, time);
        showTips(text, 5000);
        mIsResumeTipsShowing = true;
    }

    public void hideResumeTips() {
        mIsResumeTipsShowing = false;
        hideTips();
    }

    /**
     * Does nothing before initView, because the handler is created there.
     */
    public void post(Runnable action) {
        if (mProgressHandler != null) {
            mProgressHandler.post(action);
        }
    }

    public void postDelayed(Runnable action, long delayMillis) {
        if (mProgressHandler != null) {
            mProgressHandler.postDelayed(action, delayMillis);
        }
    }

    public void removeCallback(Runnable action) {
        if (mProgressHandler != null) {
            mProgressHandler.removeCallbacks(action);
        }
    }

    /**
     * Drops every queued fade, refresh, pending seek and tip timer as well as posted runnables; a
     * scrub still waiting on PENDING_SEEK is then never applied.
     */
    public void removeAllCallbacksAndMessages() {
        if (mProgressHandler != null) {
            mProgressHandler.removeCallbacksAndMessages(null);
        }
    }
}
